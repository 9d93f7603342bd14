/*
 * Stores app-wide settings in the private "app_settings" preferences file. This file is separate
 * from the "login_config" file used by PreferenceUtil, and that class's clear does not touch it.
 * Writes use apply, so they return at once and reach disk in the background.
 */
package com.dorravex.OAConnect.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorravex.OAConnect.UI.GlobalApplication;

/** Device and app level settings; they survive logout. */
public class PrefUtil {

	private static SharedPreferences prefs() {
		// Fetched again on each call; the platform keeps one cached instance per file name, so
		// reads see earlier applied writes at once.
		return GlobalApplication.globalContext.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
	}

	public static String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public static int getInt(String key, int def) {
		return prefs().getInt(key, def);
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	/**
	 * Same as putInt. A key written with one type and read as another throws ClassCastException
	 * from SharedPreferences.
	 */
	public static void save(String key, int value) {
		putInt(key, value);
	}

	public static boolean getBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public static void remove(String key) {
		prefs().edit().remove(key).apply();
	}
}
