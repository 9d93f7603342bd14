/*
 * Logs under one tag. Debug and verbose lines are written only when the app reports itself
 * debuggable, while info and error lines are always written.
 */
package com.dorravex.OAConnect.Util;

import android.util.Log;

import com.dorravex.OAConnect.UI.GlobalApplication;

public class AppLog {

	private static final String TAG = "AppLog";
	private static Boolean debuggable;

	private static boolean isDebug() {
		// The flag is cached after the first real check. Until the global context exists, each
		// call returns false without caching, so early debug lines are dropped.
		if (debuggable == null) {
			if (GlobalApplication.globalContext == null) return false;
			debuggable = GlobalApplication.isApkDebugable();
		}
		return debuggable;
	}

	public static void debug(String msg) {
		if (isDebug()) Log.d(TAG, String.valueOf(msg));
	}

	public static void verbose(String msg) {
		if (isDebug()) Log.v(TAG, String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
