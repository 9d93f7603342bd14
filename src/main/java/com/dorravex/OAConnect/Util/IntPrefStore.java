/*
 * Wraps the private SharedPreferences file service_popup. Writes use apply, so they return at once
 * and are saved to disk in the background.
 */
package com.dorravex.OAConnect.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorravex.OAConnect.UI.GlobalApplication;

/** Service popups per label: the popup JSON and the id last shown. */
public class IntPrefStore {

	private static SharedPreferences prefs() {
		return GlobalApplication.globalContext.getSharedPreferences("service_popup", Context.MODE_PRIVATE);
	}

	/**
	 * Returns def when the key is absent.
	 */
	public static int getInt(String key, int def) {
		return prefs().getInt(key, def);
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}
}
