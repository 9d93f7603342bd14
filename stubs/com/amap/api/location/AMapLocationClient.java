// Stand-in for AMap's location client (com.amap.api.location.AMapLocationClient), built on the
// host's android.location.LocationManager (GPS and network) and Geocoder; one fix when "once" is set, and
// error 4 when no fix comes within the option's time-out.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Unlike AMap's own client, this one has no getLastKnownLocation, isStarted or
 * unRegisterLocationListener, and setLocationListener keeps a single listener that each call
 * replaces.
 */
public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private boolean destroyed;

    private final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            stopLocation();
            post(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_CONNECTION, "no location fix within " + option.httpTimeOut + " ms"));
        }
    };

    private final LocationListener updates = new LocationListener() {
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

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        destroyed = false;
        try {
            for (String provider : PROVIDERS) {
                if (manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
                    started = true;
                }
            }
        } catch (SecurityException e) {
            stopLocation();
            post(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "missing location permission"));
            return;
        }
        if (!started) {
            post(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "no location provider is enabled"));
        } else {
            mainHandler.postDelayed(timeOut, option.httpTimeOut);
        }
    }

    public void stopLocation() {
        mainHandler.removeCallbacks(timeOut);
        if (started) {
            manager.removeUpdates(updates);
            started = false;
        }
    }

    public void onDestroy() {
        stopLocation();
        destroyed = true;
    }

    private void onFix(Location location) {
        mainHandler.removeCallbacks(timeOut);
        if (option.onceLocation) {
            stopLocation();
        }
        final AMapLocation fix = new AMapLocation(location);
        if (!option.needAddress || !Geocoder.isPresent()) {
            post(fix);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        Address a = found.get(0);
                        fix.setAddress(a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getAddressLine(0));
                    }
                } catch (Exception e) {
                    // the fix goes out without an address
                }
                post(fix);
            }
        }, "AMapLocationClient-geocode").start();
    }

    private void post(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
