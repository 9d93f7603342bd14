// Stand-in for bm-library's PhotoView (com.bm.library.PhotoView): an ImageView that, once enabled,
// zooms by pinch and double tap (matrix scaling, 1x-3x) and pans while zoomed; taps and long presses
// still reach the click listeners.
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private Matrix zoom;
    private float scale = 1f;
    private boolean zoomEnabled;
    private GestureDetector gestures;
    private ScaleGestureDetector scaleGestures;

    public PhotoView(Context context) {
        super(context);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        zoom = new Matrix();
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap switches between 1x and 2x at once, without the animation
                // bm-library's PhotoView plays.
                zoomBy((scale > 1f ? 1f : DOUBLE_TAP_SCALE) / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    zoom.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinch scale applies instantly and is clamped to 1x-3x in zoomBy; there is no
                // rotation or springy overscroll as in the library.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void enable() {
        zoomEnabled = true;
        setScaleType(ScaleType.MATRIX);
        applyMatrix();
    }

    public void disable() {
        zoomEnabled = false;
        zoom.reset();
        scale = 1f;
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoom != null) {
            zoom.reset();
            scale = 1f;
            applyMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoom.postScale(target / scale, target / scale, focusX, focusY);
        scale = target;
        applyMatrix();
    }

    /** Fits the image centred in the view, applies the zoom and keeps the image over the view's edges. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (!zoomEnabled || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF view = new RectF(0, 0, getWidth(), getHeight());
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), view, Matrix.ScaleToFit.CENTER);
        m.postConcat(zoom);
        RectF shown = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(shown);
        float dx = shown.width() <= view.width() ? view.centerX() - shown.centerX()
                : shown.left > 0 ? -shown.left : shown.right < view.right ? view.right - shown.right : 0;
        float dy = shown.height() <= view.height() ? view.centerY() - shown.centerY()
                : shown.top > 0 ? -shown.top : shown.bottom < view.bottom ? view.bottom - shown.bottom : 0;
        zoom.postTranslate(dx, dy);
        m.postTranslate(dx, dy);
        setImageMatrix(m);
    }
}
