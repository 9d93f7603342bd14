/*
 * Manages the app's local storage. init creates the configured directory tree and readAsset loads
 * a text asset. The remaining methods test, delete, size and classify files by path or name.
 * Existence here means a regular file, so a directory counts as missing.
 */
package com.dorravex.OAConnect.Util;

import android.content.Context;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Locale;

/** Local files: the app directories, assets, sizes, file-type icons. */
public class FileUtils {

	public static void init() {
		String[] dirs = {AppConfig.ZLW_DIR, AppConfig.MEDIA_DIR, AppConfig.IMAGE_DIR, AppConfig.VIDEO_DIR, AppConfig.VOICE_DIR,
				AppConfig.FILE_DIR, AppConfig.LOG_DIR, AppConfig.TEMP_DIR, AppConfig.DOWNLOAD_DIR, AppConfig.CRASH_LOG_DIR};
		for (String dir : dirs) {
			// mkdirs does nothing for directories that already exist, and its result is ignored,
			// so a directory that cannot be created is not reported here.
			new File(dir).mkdirs();
		}
	}

	public static String readAsset(Context context, String path) {
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			// The whole asset is buffered and decoded as UTF-8. Any failure is logged and yields
			// an empty string, never null.
			return out.toString("UTF-8");
		} catch (Exception e) {
			AppLog.error("FileUtils.readAsset " + path + ": " + e);
			return "";
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception ignored) {
			}
		}
	}

	public static boolean exists(String path) {
		// isFile is false for directories and for missing paths alike.
		return StringUtil.isNotEmpty(path) && new File(path).isFile();
	}

	public static boolean fileExists(String path) {
		return exists(path);
	}

	public static boolean isFileExist(String path) {
		return exists(path);
	}

	public static boolean deleteFile(String path) {
		return exists(path) && new File(path).delete();
	}

	public static String formatFileSize(long size) {
		if (size < 1024) return size + "B";
		String[] units = {"KB", "MB", "GB"};
		double value = size / 1024.0;
		int i = 0;
		// Divides by 1024 until the value is below 1024 or the unit is GB. For example, 1536 gives
		// 1.5KB and 5242880 gives 5.0MB; larger sizes stay in GB.
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		return String.format(Locale.US, "%.1f%s", value, units[i]);
	}

	public static String getExtension(String name) {
		if (name == null) return "";
		int i = name.lastIndexOf('.');
		// Returns the text after the last dot: "a.tar.gz" gives "gz", while a name without a dot
		// or with a trailing dot gives "".
		return i < 0 ? "" : name.substring(i + 1);
	}

	public static int getFileIconRes(String lowerName) {
		String ext = getExtension(lowerName);
		// matches is case-sensitive and covers the whole extension, so callers pass lower-case
		// names. "docx?" accepts doc and docx, and "jpe?g" accepts jpg and jpeg.
		if (ext.matches("docx?|wps")) return R.drawable.file_type_doc;
		if (ext.matches("xlsx?|et|csv")) return R.drawable.file_type_xls;
		if (ext.matches("pptx?|dps")) return R.drawable.file_type_ppt;
		if (ext.equals("pdf")) return R.drawable.file_type_pdf;
		if (ext.matches("txt|log")) return R.drawable.file_type_txt;
		if (ext.matches("zip|rar|7z|gz|tar")) return R.drawable.file_type_zip;
		if (ext.matches("jpe?g|png|gif|bmp|webp")) return R.drawable.file_type_image;
		if (ext.matches("mp3|amr|wav|aac|m4a|ogg")) return R.drawable.file_type_audio;
		if (ext.matches("mp4|3gp|avi|mov|mkv|wmv|flv")) return R.drawable.file_type_video;
		return R.drawable.file_type_other;
	}
}
