// Stand-in for AMap's bounds (com.amap.api.maps.model.LatLngBounds).
package com.amap.api.maps.model;

/**
 * Lacks AMap's contains() and Builder.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
