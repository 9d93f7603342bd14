// Stand-in for AMap's 3D map view (com.amap.api.maps.MapView). No tiles can be fetched, so it draws
// a plain background only; drag pans, pinch zooms and a tap hits a marker or the map.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private AMap map;
    private GestureDetector gestures;
    private ScaleGestureDetector scaleGestures;
    private boolean moved;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(0xFFF2EFE9);
        setClickable(true);
        // Only drag and pinch reach the map here; AMap's view also handles rotate, tilt and
        // double-tap zoom.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                moved = true;
                getMap().moveBy(dx, dy, 0);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                getMap().tap(e.getX(), e.getY());
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                moved = true;
                getMap().moveBy(0, 0, (float) (Math.log(detector.getScaleFactor()) / Math.log(2)));
                return true;
            }
        });
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    /**
     * Reads only the amap_ keys written by onSaveInstanceState, so only the camera target and zoom
     * survive recreation.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap_zoom")) {
            getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(savedInstanceState.getDouble("amap_lat"),
                    savedInstanceState.getDouble("amap_lng")), savedInstanceState.getFloat("amap_zoom")));
        }
    }

    public void onResume() {
        getMap().onResume();
    }

    public void onPause() {
        getMap().onPause();
    }

    public void onSaveInstanceState(Bundle outState) {
        LatLng target = getMap().getCameraPosition().target;
        outState.putDouble("amap_lat", target.latitude);
        outState.putDouble("amap_lng", target.longitude);
        outState.putFloat("amap_zoom", getMap().getCameraPosition().zoom);
    }

    public void onDestroy() {
        getMap().onDestroy();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            getMap().onSizeChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && moved) {
            moved = false;
            getMap().gestureEnded();
        }
        return true;
    }
}
