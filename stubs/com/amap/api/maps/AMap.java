// Stand-in for AMap's map controller (com.amap.api.maps.AMap). It keeps the markers, the camera and
// the listeners; camera moves fire onCameraChange/onCameraChangeFinish (also once the view is first
// laid out); my-location fixes come from android.location.LocationManager with AMap's extras.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 19f;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private OnCameraChangeListener cameraListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationListener;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private boolean locating;
    private boolean destroyed;

    private final LocationListener locationUpdates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only the style's interval reaches this stub, as the minimum time between LocationManager
     * updates; its type is never read and no location dot is drawn, unlike AMap.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            startLocating();
        } else {
            stopLocating();
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, MIN_ZOOM, MAX_ZOOM);
        if (view.getWidth() > 0) {
            postCameraChangeFinish();
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * durationMs is ignored: the camera jumps as in moveCamera and onFinish is posted to the main
     * thread, where AMap animates over the duration first; onCancel is never called here.
     */
    public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    /**
     * The marker is only recorded for hit-testing in tap; nothing is drawn, unlike AMap, which
     * shows the icon on the map.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, view.getResources(), options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    // --- called by MapView ---

    void onSizeChanged() {
        postCameraChangeFinish();
    }

    /** Pan by a pixel offset and/or zoom by a step during a gesture; onCameraChange follows at once. */
    void moveBy(float dx, float dy, float zoomBy) {
        Projection p = getProjection();
        LatLng target = p.fromScreenLocation(view.getWidth() / 2.0 + dx, view.getHeight() / 2.0 + dy);
        camera = new CameraUpdate(target, null, zoomBy).apply(camera, MIN_ZOOM, MAX_ZOOM);
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
        }
    }

    void gestureEnded() {
        postCameraChangeFinish();
    }

    /** A tap hits the topmost visible marker whose icon (anchored bottom-centre) covers it, else the map. */
    void tap(float x, float y) {
        Projection p = getProjection();
        float slop = 24 * view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (!m.isVisible() || m.getPosition() == null) {
                continue;
            }
            Point pt = p.toScreenLocation(m.getPosition());
            float halfW = slop;
            float h = 2 * slop;
            if (!m.getIcons().isEmpty()) {
                BitmapDescriptor icon = m.getIcons().get(0);
                if (icon.getBitmap() != null) {
                    halfW = icon.getBitmap().getWidth() / 2f;
                    h = icon.getBitmap().getHeight();
                }
            }
            if (x >= pt.x - halfW && x <= pt.x + halfW && y >= pt.y - h && y <= pt.y) {
                if (markerClickListener != null) {
                    // The returned boolean is ignored here; in AMap, returning false also lets the
                    // map run its default marker behaviour.
                    markerClickListener.onMarkerClick(m);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(p.fromScreenLocation(x, y));
        }
    }

    void onResume() {
        if (myLocationEnabled) {
            startLocating();
        }
    }

    void onPause() {
        stopLocating();
    }

    void onDestroy() {
        destroyed = true;
        stopLocating();
        markers.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void postCameraChangeFinish() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null && !destroyed) {
                    cameraListener.onCameraChange(camera);
                    cameraListener.onCameraChangeFinish(camera);
                }
            }
        });
    }

    private LocationManager locationManager() {
        return (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Fixes come from Android's GPS and network providers rather than AMap's own positioning, and
     * failures reach the same my-location listener with an error code in the extras.
     */
    private void startLocating() {
        stopLocating();
        LocationManager lm = locationManager();
        try {
            for (String provider : PROVIDERS) {
                if (lm.getAllProviders().contains(provider) && lm.isProviderEnabled(provider)) {
                    lm.requestLocationUpdates(provider, myLocationStyle.getInterval(), 0, locationUpdates, Looper.getMainLooper());
                    locating = true;
                }
            }
        } catch (SecurityException e) {
            stopLocating();
            deliver(new Location("lbs"), 12, "missing location permission", 0, null);
            return;
        }
        if (!locating) {
            deliver(new Location("lbs"), 13, "no location provider is enabled", 0, null);
        }
    }

    private void stopLocating() {
        if (locating) {
            locationManager().removeUpdates(locationUpdates);
            locating = false;
        }
    }

    private void onFix(Location location) {
        final Location fix = new Location(location);
        // AMap's location types: 1 = GPS, 5 = network (Wi-Fi) positioning
        final int type = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 5;
        // The city in the extras comes from Android's Geocoder, looked up on a new thread for each
        // fix; without a Geocoder, or on any failure, it stays null.
        final Geocoder geocoder = Geocoder.isPresent() ? new Geocoder(view.getContext()) : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String city = null;
                try {
                    List<Address> found = geocoder == null ? null : geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        city = found.get(0).getLocality();
                    }
                } catch (Exception e) {
                    // the fix goes out without a city
                }
                deliver(fix, 0, "success", type, city);
            }
        }, "AMap-geocode").start();
    }

    private void deliver(final Location location, int errorCode, String errorInfo, int locationType, String city) {
        Bundle extras = new Bundle();
        extras.putInt("errorCode", errorCode);
        extras.putString("errorInfo", errorInfo);
        extras.putInt("locationType", locationType);
        extras.putString("City", city);
        location.setExtras(extras);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (myLocationListener != null && !destroyed) {
                    myLocationListener.onMyLocationChange(location);
                }
            }
        });
    }
}
