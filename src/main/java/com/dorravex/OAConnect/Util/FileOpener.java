/*
 * Opens a file with whichever installed app handles its MIME type, taken from the lower-cased
 * extension. On API 24 and above the file is exposed through the FileProvider. A missing handler
 * ends in a toast rather than a crash. Each getInstance call builds a new opener holding the given
 * context.
 */
package com.dorravex.OAConnect.Util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.dorravex.OAConnect.Data.config.ChatConstants;

import java.io.File;
import java.util.Locale;

/** Opens a downloaded file in another app chosen by its MIME type. */
public class FileOpener {

	private final Context context;

	private FileOpener(Context context) {
		this.context = context;
	}

	public static FileOpener getInstance(Context context) {
		return new FileOpener(context);
	}

	public void openFile(File file) {
		// Locale.US keeps lower-casing the same whatever the device language.
		String ext = FileUtils.getExtension(file.getName()).toLowerCase(Locale.US);
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Uri uri = Build.VERSION.SDK_INT >= 24
				? FileProvider.getUriForFile(context, ChatConstants.FILE_PROVIDER_AUTHORITY, file) : Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mime == null ? "*/*" : mime);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast("此文件无法打开，请安装相应程序打开");
		}
	}
}
