package com.dorravex.OAConnect.Util;

import android.graphics.Bitmap;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Util.image.BitmapUtil;

public class BitmapFileUtil {

	/** Saves the bitmap as a JPEG in the image folder; the path, or null on failure. */
	public static String saveToFile(Bitmap bitmap) {
		String path = AppConfig.IMAGE_DIR + DateUtil2.getTimestamp() + ".jpg";
		return BitmapUtil.saveBitmap(bitmap, path) ? path : null;
	}
}
