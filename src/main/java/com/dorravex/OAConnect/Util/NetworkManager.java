/*
 * Answers connectivity questions from the platform's current active network, reached through the
 * application-wide context in GlobalApplication. The class keeps no state of its own. Each query
 * fetches a fresh NetworkInfo, so results follow the network as it changes. The same check sits
 * behind the several boolean names, and the class can also show an error toast or open the system
 * wireless settings. GlobalApplication.globalContext must be set before any method runs.
 */
package com.dorravex.OAConnect.Util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.GlobalApplication;

public class NetworkManager {

	/**
	 * A single shared instance; with no fields, it is only a common access point.
	 */
	private static final NetworkManager INSTANCE = new NetworkManager();

	public static NetworkManager getInstance() {
		return INSTANCE;
	}

	private NetworkInfo getActiveInfo() {
		ConnectivityManager cm = (ConnectivityManager) GlobalApplication.globalContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service is treated like having no active network, so callers see "not
		// connected" and not a NullPointerException.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public boolean isAnyNetworkConnected() {
		NetworkInfo info = getActiveInfo();
		return info != null && info.isConnected();
	}

	public boolean isConnected() {
		return isAnyNetworkConnected();
	}

	public boolean isNetworkAvailable() {
		return isAnyNetworkConnected();
	}

	public boolean isWifiConnected() {
		NetworkInfo info = getActiveInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Only the active network counts; a phone whose Wi-Fi has just dropped reports the mobile
	 * subtype at once.
	 */
	public String getNetworkTypeName() {
		NetworkInfo info = getActiveInfo();
		if (info == null || !info.isConnected()) return "none";
		if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
		// The result comes from the subtype code. For example, EDGE gives "2g" and LTE gives "4g".
		// Any other code, including newer or unknown ones, falls to "3g".
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2g";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4g";
			default:
				return "3g";
		}
	}

	public void checkNetworkAvailable() {
		if (!isAnyNetworkConnected()) ToastUtil.showToastRes(R.string.error_network);
	}

	public void openNetworkSettings() {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// The application context is not an Activity, so starting an activity from it needs a new
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalApplication.globalContext.startActivity(intent);
	}
}
