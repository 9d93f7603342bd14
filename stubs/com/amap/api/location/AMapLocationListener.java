// Stand-in for AMap location's callback (com.amap.api.location.AMapLocationListener).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
