/*
 * Reads integer flags from the application meta-data through QrCodeHelper.getMetaDataInt and turns
 * them into build switches. Public and test builds need exactly 1, while label checking takes any
 * positive value. Network state is forwarded to NetworkManager.
 */
package com.dorravex.OAConnect.Util;

import com.dorravex.OAConnect.UI.GlobalApplication;

/** Branding flags of this build, from application meta-data (absent = 0). */
public class DeviceUtil {

	private static int meta(String name) {
		return QrCodeHelper.getMetaDataInt(GlobalApplication.globalContext, name);
	}

	public static int getPresetLabelId() {
		return meta("PRESET_LABEL_ID");
	}

	public static boolean isPublicVersion() {
		return meta("PUBLIC_VERSION") == 1;
	}

	public static boolean isTestEnvironment() {
		return meta("TEST_ENV") == 1;
	}

	public static boolean shouldCheckLabel() {
		return meta("CHECK_LABEL") > 0;
	}

	public static boolean isNetworkAvailable() {
		return NetworkManager.getInstance().isNetworkAvailable();
	}
}
