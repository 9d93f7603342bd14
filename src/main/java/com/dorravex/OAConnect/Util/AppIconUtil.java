/*
 * Returns the int QrCodeHelper gives for the "IMAGE_ICON" key.
 */
package com.dorravex.OAConnect.Util;

import android.content.Context;

public class AppIconUtil {

	public static int getIconRes(Context context) {
		return QrCodeHelper.getMetaDataInt(context, "IMAGE_ICON");
	}
}
