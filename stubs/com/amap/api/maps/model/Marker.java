// Stand-in for AMap's marker (com.amap.api.maps.model.Marker): kept by its map, not drawn.
package com.amap.api.maps.model;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public class Marker {
    private final List<Marker> owner;
    private final Resources res;
    private final ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
    private final LatLng position;
    private final boolean visible;
    private Object object;

    /** Made by AMap.addMarker, which passes its marker list and the map's resources. */
    public Marker(List<Marker> owner, Resources res, MarkerOptions options) {
        this.owner = owner;
        this.res = res;
        this.position = options.position;
        this.visible = options.visible;
        setIcon(options.icon);
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setIcon(BitmapDescriptor icon) {
        icons.clear();
        if (icon != null) {
            icon.resolve(res);
            icons.add(icon);
        }
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return icons;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void hideInfoWindow() {
        // no info window is ever drawn
    }

    public void destroy() {
        owner.remove(this);
    }
}
