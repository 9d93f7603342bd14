// Stand-in for AMap's camera change (com.amap.api.maps.CameraUpdate): a new target and/or zoom, or a zoom step.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;
    private final float zoomBy;

    CameraUpdate(LatLng target, Float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition apply(CameraPosition from, float minZoom, float maxZoom) {
        float z = (zoom != null ? zoom : from.zoom) + zoomBy;
        return new CameraPosition(target != null ? target : from.target, Math.max(minZoom, Math.min(maxZoom, z)));
    }
}
