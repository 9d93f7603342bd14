/*
 * Reads the UMENG_CHANNEL meta-data of the app's own package. It never throws: a missing package,
 * missing meta-data or any other error returns "".
 */
package com.dorravex.OAConnect.Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtil {

	/** The UMENG_CHANNEL meta-data, "" when absent. */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
			// toString also turns a non-string meta-data value into text.
			return channel == null ? "" : channel.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
