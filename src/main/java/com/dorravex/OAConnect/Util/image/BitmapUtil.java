/*
 * Builds image paths inside the app's image and temp folders, named by the current millisecond. It
 * resolves file and content URIs from pickers to readable file paths, copying the content into the
 * temp folder when no path can be found. It also loads a bitmap from a local path or over HTTP on
 * the calling thread. JPEG saving is handed to FileCopier at quality 90.
 */
package com.dorravex.OAConnect.Util.image;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Image paths of the app folders, URI to path, blocking loads and JPEG saves. */
public class BitmapUtil {

	private static String timestampName() {
		// Two paths made in the same millisecond get the same name and so point at the same file.
		return System.currentTimeMillis() + ".jpg";
	}

	public static String createImagePath() {
		// The directory is created before the path is handed out; IMAGE_DIR is joined without a
		// separator, so it must end with one.
		new File(AppConfig.IMAGE_DIR).mkdirs();
		return AppConfig.IMAGE_DIR + timestampName();
	}

	public static String newImagePath() {
		return createImagePath();
	}

	public static String createTempPath() {
		new File(AppConfig.TEMP_DIR).mkdirs();
		return AppConfig.TEMP_DIR + timestampName();
	}

	public static String getTempImagePath() {
		return createTempPath();
	}

	public static String getCachePath() {
		new File(AppConfig.TEMP_DIR).mkdirs();
		return AppConfig.TEMP_DIR;
	}

	/** The one cover image file (MainActivity deletes it). */
	public static String getCoverImagePath() {
		return AppConfig.IMAGE_DIR + "cover_image.jpg";
	}

	/** The file path of a file: or content: URI; content without a path is copied to the temp folder. */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) return null;
		if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				String[] split = docId.split(":");
				// Only the primary volume maps to a path; secondary volumes fall through to the
				// copy at the end.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) return AppConfig.EXTERNAL_STORAGE_DIR + "/" + split[1];
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				try {
					// Download document ids are expected to be numbers; a non-numeric id skips the
					// lookup and falls through to the copy.
					String path = dataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
					if (path != null) return path;
				} catch (NumberFormatException ignored) {
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = docId.split(":");
				// The part of the id before the colon picks the media table; anything other than
				// video or audio is looked up as an image.
				Uri content = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				String path = dataColumn(context, content, "_id=?", new String[]{split[1]});
				if (path != null) return path;
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			String path = dataColumn(context, uri, null, null);
			// A path the provider reports but that does not exist on disk is not trusted, so the
			// content is copied instead.
			if (path != null && new File(path).exists()) return path;
		}
		// Reached whenever no usable path was found. The content is streamed into a fresh temp
		// file, so callers may receive a copy, not the source.
		return copyToTemp(context, uri);
	}

	public static String getPathFromUri(Context context, Uri uri) {
		return getPath(context, uri);
	}

	public static String getRealPath(Context context, Uri uri) {
		return getPath(context, uri);
	}

	private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			// Reads the legacy "_data" column of the first row. Providers that lack it make the
			// query throw, which is logged, and null is returned.
			cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
		} catch (Exception e) {
			AppLog.error("BitmapUtil.dataColumn " + e);
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	private static String copyToTemp(Context context, Uri uri) {
		String path = createTempPath();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// A provider may return no stream; null then tells the caller that nothing was copied.
			if (in == null) return null;
			out = new FileOutputStream(path);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return path;
		} catch (Exception e) {
			AppLog.error("BitmapUtil.copyToTemp " + e);
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception ignored) {
			}
		}
	}

	/** Loads a web or local image; blocking, call it off the main thread. */
	public static Bitmap loadBitmap(String urlOrPath) {
		// Anything FileUtil.isNetPath does not accept as a web address is decoded as a file;
		// BitmapFactory then returns null if it cannot read it.
		if (!FileUtil.isNetPath(urlOrPath)) return BitmapFactory.decodeFile(urlOrPath);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlOrPath).openConnection();
			// Connecting and reading are each limited to 30 seconds, so a stalled server ends in
			// null and not an endless wait.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			AppLog.error("BitmapUtil.loadBitmap " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	public static boolean saveBitmap(Bitmap bitmap, String path) {
		return FileCopier.saveBitmap(bitmap, path, 90);
	}
}
