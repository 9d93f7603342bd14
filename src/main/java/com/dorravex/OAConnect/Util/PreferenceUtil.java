/*
 * Stores the signed-in user's values in the private "login_config" preferences file. The
 * overloaded getValue and putValue pick String, boolean or int storage from the argument type.
 * Every other getter and setter here just forwards to them. clear empties only this file, so
 * settings in PrefUtil's "app_settings" survive it. Writes are applied in the background.
 */
package com.dorravex.OAConnect.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorravex.OAConnect.UI.GlobalApplication;

/** The logged-in user's session and profile; cleared at logout. */
public class PreferenceUtil {

	private static SharedPreferences prefs() {
		return GlobalApplication.globalContext.getSharedPreferences("login_config", Context.MODE_PRIVATE);
	}

	/**
	 * A key must be read with the type it was written with. For example, putValue(k, 1) followed
	 * by getValue(k, "") makes SharedPreferences throw ClassCastException.
	 */
	public static String getValue(String key, String def) {
		return prefs().getString(key, def);
	}

	public static boolean getValue(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public static int getValue(String key, int def) {
		return prefs().getInt(key, def);
	}

	public static void putValue(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public static void putValue(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public static void putValue(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public static String getString(String key, String def) {
		return getValue(key, def);
	}

	public static void putString(String key, String value) {
		putValue(key, value);
	}

	public static boolean getBoolean(String key, boolean def) {
		return getValue(key, def);
	}

	public static void putBoolean(String key, boolean value) {
		putValue(key, value);
	}

	public static boolean get(String key, boolean def) {
		return getValue(key, def);
	}

	public static void put(String key, boolean value) {
		putValue(key, value);
	}

	public static int getInt(String key, int def) {
		return getValue(key, def);
	}

	public static void putInt(String key, int value) {
		putValue(key, value);
	}

	/**
	 * Removes every key in this file in one apply, leaving other preference files alone.
	 */
	public static void clear() {
		prefs().edit().clear().apply();
	}
}
