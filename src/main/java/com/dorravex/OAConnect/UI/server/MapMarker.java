package com.dorravex.OAConnect.UI.server;

import com.amap.api.maps.model.Marker;

/**
 * A point drawn on the service map and the AMap marker that shows it, kept for cleanup.
 */
public class MapMarker {
    public final double lat;
    public final double lng;
    public Marker marker;

    public MapMarker(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
