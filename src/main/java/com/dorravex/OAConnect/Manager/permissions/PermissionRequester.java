/*
 * Asks Android for any permissions in a set that are not yet granted, and reports the outcome to
 * one pending callback. The request completes only when the activity's result arrays are passed to
 * handleResult. One shared instance holds that callback, so only one request is tracked at a time.
 */
package com.dorravex.OAConnect.Manager.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests permissions through the system dialog. The activity passes its
 * onRequestPermissionsResult on through PermissionHelper.handlePermissionsResult.
 */
public class PermissionRequester {

	public static final int REQUEST_CODE = 10010;
	private static final PermissionRequester INSTANCE = new PermissionRequester();
	private PermissionCallback pending;

	public static PermissionRequester getInstance() {
		return INSTANCE;
	}

	public synchronized void requestPermissions(Activity activity, String[] perms, PermissionCallback callback) {
		List<String> missing = new ArrayList<String>();
		for (String p : perms) {
			if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
		}
		if (missing.isEmpty()) {
			// When everything is already granted, the callback runs at once on the calling thread
			// and no dialog appears.
			callback.onGranted();
			return;
		}
		// This replaces any earlier pending callback, which then never receives a result.
		pending = callback;
		ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
	}

	public synchronized void handleResult(String[] permissions, int[] grantResults) {
		PermissionCallback callback = pending;
		// The callback is cleared before dispatch, so a repeated or stray result does nothing, and
		// no request code is checked.
		pending = null;
		if (callback == null) return;
		if (grantResults.length == 0) {
			// An empty result counts as a denial and reports the first permission name, or null.
			callback.onDenied(permissions.length > 0 ? permissions[0] : null);
			return;
		}
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				// The name of the first refused permission is passed as the reason.
				callback.onDenied(permissions[i]);
				return;
			}
		}
		callback.onGranted();
	}
}
