package com.dorravex.OAConnect.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorravex.OAConnect.UI.GlobalApplication;

/** Splash-ad size and rotation per label; cleared at logout and on a label change. */
public class AdCacheUtil {

	private static SharedPreferences prefs() {
		return GlobalApplication.globalContext.getSharedPreferences("ad_cache", Context.MODE_PRIVATE);
	}

	public static int getInt(String key, int def) {
		return prefs().getInt(key, def);
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public static void clear() {
		prefs().edit().clear().apply();
	}
}
