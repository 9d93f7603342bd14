package com.dorravex.OAConnect.Util;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;

/** When the service map reloads its markers after the camera moved. */
public class MapUtils {

	public static int getScreenPixelDistance(AMap aMap, LatLng a, LatLng b) {
		if (a == null || b == null) return 0;
		Point pa = aMap.getProjection().toScreenLocation(a);
		Point pb = aMap.getProjection().toScreenLocation(b);
		return (int) Math.round(Math.hypot(pa.x - pb.x, pa.y - pb.y));
	}

	/** True when the two points are more than a quarter of the screen width apart. */
	public static boolean isFarApartOnScreen(AMap aMap, LatLng a, LatLng b) {
		return getScreenPixelDistance(aMap, a, b) > DensityUtil.getScreenWidth() / 4;
	}

	public static boolean isZoomLevelChanged(float lastZoom, float currentZoom) {
		return Math.abs(currentZoom - lastZoom) >= 0.5f;
	}
}
