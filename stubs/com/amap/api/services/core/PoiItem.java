// Stand-in for AMap search's point of interest (com.amap.api.services.core.PoiItem): a value over id, point, title and snippet.
package com.amap.api.services.core;

import java.util.Arrays;

public class PoiItem {
    private final String poiId;
    private final LatLonPoint point;
    private final String title;
    private final String snippet;

    public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
        this.poiId = poiId;
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    /**
     * The only accessor here; AMap's PoiItem also has getPoiId, getTitle and getSnippet.
     */
    public LatLonPoint getLatLonPoint() {
        return point;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PoiItem p = (PoiItem) o;
        return Arrays.equals(new Object[]{poiId, point, title, snippet}, new Object[]{p.poiId, p.point, p.title, p.snippet});
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{poiId, point, title, snippet});
    }
}
