/*
 * Each request builds its own AMapLocationClient on the application context and asks for one
 * high-accuracy fix with address details. The client is torn down in the first listener call. A
 * successful fix is copied into a LocationInfo and handed to onSuccess. Any failure goes to
 * onFailure with the AMap error code and text. The callback's chains of overridable methods let a
 * caller hook in under whichever name it uses.
 */
package com.dorravex.OAConnect.location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dorravex.OAConnect.Model.map.LocationInfo;
import com.dorravex.OAConnect.UI.GlobalApplication;

/** One-shot positioning with the AMap location client; the callback runs on the main thread. */
public class LocationManager {

	/** Callers override one method of each chain; the manager calls onSuccess and onFailure. */
	public static abstract class LocationCallback {
		/**
		 * Overriding a link without calling super cuts the chain, so the later names in it are
		 * never reached.
		 */
		public void onSuccess(LocationInfo info) {
			onLocationReceived(info);
		}

		public void onLocationReceived(LocationInfo info) {
			onLocationSuccess(info);
		}

		public void onLocationSuccess(LocationInfo info) {
		}

		public void onFailure(int code, String msg) {
			onError(code, msg);
		}

		public void onError(int code, String msg) {
			onFailed(code, msg);
		}

		public void onFailed(int code, String msg) {
			onLocationFailed(code, msg);
		}

		public void onLocationFailed(int code, String msg) {
			onLocationError(code, msg);
		}

		/**
		 * A failure reaches here only after passing through onFailure, onError, onFailed and
		 * onLocationFailed, in that order.
		 */
		public void onLocationError(int code, String msg) {
		}
	}

	private static final LocationManager INSTANCE = new LocationManager();

	public static LocationManager getInstance() {
		return INSTANCE;
	}

	public void requestLocation(final LocationCallback callback) {
		final AMapLocationClient client = new AMapLocationClient(GlobalApplication.globalContext);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// The timeout is in milliseconds, so 10000 is ten seconds.
		option.setHttpTimeOut(10000);
		option.setNeedAddress(true);
		option.setOnceLocation(true);
		option.setOnceLocationLatest(true);
		client.setLocationOption(option);
		client.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				// The client is stopped and destroyed before the result is read, so one client
				// serves exactly one callback and nothing keeps a reference to it.
				client.stopLocation();
				client.onDestroy();
				// AMap reports success as error code 0. The coordinates are stored as strings of
				// their double values.
				if (location != null && location.getErrorCode() == 0) {
					LocationInfo info = new LocationInfo();
					info.setLongitude(String.valueOf(location.getLongitude()));
					info.setLatitude(String.valueOf(location.getLatitude()));
					info.setDesc(location.getAddress());
					info.setProvince(location.getProvince());
					info.setCity(location.getCity());
					info.setDistrict(location.getDistrict());
					callback.onSuccess(info);
				} else if (location != null) {
					callback.onFailure(location.getErrorCode(), location.getErrorInfo());
				} else {
					// A null location still reaches the caller, as code -1 with an empty message.
					callback.onFailure(-1, "");
				}
			}
		});
		client.startLocation();
	}

	/**
	 * Same as requestLocation.
	 */
	public void startLocation(LocationCallback callback) {
		requestLocation(callback);
	}
}
