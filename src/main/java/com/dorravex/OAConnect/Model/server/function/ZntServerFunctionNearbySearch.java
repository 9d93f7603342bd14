/*
 * Collects the parameters of a nearby-points request and turns them into a JSON object of
 * attributes. The parameters are a code given at construction, point type, version, zoom and up to
 * four map coordinates. Setters fill the fields one at a time, and getAttre reads them at call
 * time, so a setter called later changes the next result.
 */
package com.dorravex.OAConnect.Model.server.function;

import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonObject;

public class ZntServerFunctionNearbySearch {
    private String rCode;
    private String type;
    private int version;
    private float zoomLevel;
    private LatLng mylocation_latlng;
    private LatLng center_latlng;
    private LatLng northeast_latlng;
    private LatLng southwest_latlng;

    public ZntServerFunctionNearbySearch(String rCode) {
        this.rCode = rCode;
    }

    public void setType(String type) { this.type = type; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public void setZoomLevel(float zoomLevel) { this.zoomLevel = zoomLevel; }
    public void setMylocation_latlng(LatLng mylocation_latlng) { this.mylocation_latlng = mylocation_latlng; }
    public void setCenter_latlng(LatLng center_latlng) { this.center_latlng = center_latlng; }
    public void setNortheast_latlng(LatLng northeast_latlng) { this.northeast_latlng = northeast_latlng; }
    public void setSouthwest_latlng(LatLng southwest_latlng) { this.southwest_latlng = southwest_latlng; }

    /** attrs of the nearby request: point type, zoom, my location, map centre and the visible corners. */
    public JsonObject getAttre() {
        // Example: type "shop", zoom 15 and only my location set at lng 120.1, lat 30.2 give
        // {type:"shop", zoom:15.0, lng:120.1, lat:30.2}. Unset points add no keys, and a null type
        // is stored as JSON null.
        JsonObject attrs = new JsonObject();
        attrs.addProperty("type", type);
        attrs.addProperty("zoom", zoomLevel);
        addPoint(attrs, "", mylocation_latlng);
        addPoint(attrs, "center", center_latlng);
        addPoint(attrs, "northeast", northeast_latlng);
        addPoint(attrs, "southwest", southwest_latlng);
        return attrs;
    }

    /**
     * An empty prefix gives plain lng/lat keys, and any other prefix is followed by Lng and Lat,
     * for example centerLng and centerLat. A null point writes nothing.
     */
    private static void addPoint(JsonObject attrs, String prefix, LatLng point) {
        if (point != null) {
            attrs.addProperty(prefix.isEmpty() ? "lng" : prefix + "Lng", point.longitude);
            attrs.addProperty(prefix.isEmpty() ? "lat" : prefix + "Lat", point.latitude);
        }
    }

    public JsonObject getDomains() {
        return null;
    }
}
