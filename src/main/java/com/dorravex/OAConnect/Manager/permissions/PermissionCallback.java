package com.dorravex.OAConnect.Manager.permissions;

public interface PermissionCallback {
	void onGranted();

	/** reason: "" or the error code of a combined request, as text. */
	void onDenied(String reason);
}
