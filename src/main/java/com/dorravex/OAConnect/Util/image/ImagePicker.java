/*
 * Starts the platform crop activity on a picked image. The crop is square and its result is
 * written to a fixed file in the temp folder, not returned as data. The calling activity has to
 * handle request code 20103 in onActivityResult and then read that file.
 */
package com.dorravex.OAConnect.Util.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dorravex.OAConnect.Data.config.AppConfig;

import java.io.File;

public class ImagePicker {

	/** Square 300x300 crop written to TEMP_DIR/crop_image.jpg; the result comes back as request 20103. */
	public static void startPhotoZoom(Activity activity, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// The crop activity belongs to another app, so it needs read access to the content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// Returning the image inside the intent is turned off; the result goes only to the
		// EXTRA_OUTPUT file set below.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "JPEG");
		// Each crop overwrites the same file name in TEMP_DIR. This method does not create the
		// folder; BitmapUtil's temp-path helpers do.
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConfig.TEMP_DIR + "crop_image.jpg")));
		activity.startActivityForResult(intent, 20103);
	}
}
