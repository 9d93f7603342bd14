// Stand-in for AMap's UI settings (com.amap.api.maps.UiSettings). The stand-in map draws no
// controls and never rotates, so the switches are accepted and have no effect.
package com.amap.api.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
