// Stand-in for AMap's my-location settings (com.amap.api.maps.model.MyLocationStyle).
package com.amap.api.maps.model;

public class MyLocationStyle {
    public static final int LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5;

    /**
     * Stored only; nothing in this stub reads the type.
     */
    private int type = LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER;
    private long interval = 1000;

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
