/*
 * Singleton that forwards each location request to the LocationManager singleton. Its nested
 * LocationCallback adds nothing, so any subclass of it is also a LocationManager callback.
 */
package com.dorravex.OAConnect.location;

/** MainActivity's name for LocationManager. */
public class LocationHelper {

	public static abstract class LocationCallback extends LocationManager.LocationCallback {
	}

	private static final LocationHelper INSTANCE = new LocationHelper();

	public static LocationHelper getInstance() {
		return INSTANCE;
	}

	public void requestLocation(LocationCallback callback) {
		LocationManager.getInstance().requestLocation(callback);
	}
}
