/*
 * Keeps page JSON in the "page_cache" preferences through static accessors, and measures or
 * empties cache folders through the shared instance. Image-cache size and clearing both cover the
 * given folder together with Glide's own caches. Deletion removes files recursively but leaves
 * every directory in place.
 */
package com.dorravex.OAConnect.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.dorravex.OAConnect.UI.GlobalApplication;

import java.io.File;

public class CacheUtil {

	private static final CacheUtil INSTANCE = new CacheUtil();

	public static CacheUtil getInstance() {
		return INSTANCE;
	}

	// Home page JSON per label product; survives logout.
	private static SharedPreferences prefs() {
		return GlobalApplication.globalContext.getSharedPreferences("page_cache", Context.MODE_PRIVATE);
	}

	public static String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public long getFolderSize(File dir) {
		long size = 0;
		// A null dir or a listFiles failure counts as size 0 and is never dereferenced.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) return 0;
		for (File f : files) {
			// Adds file lengths recursively, so nested folders are included in the total.
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	public long getImageCacheSize(File dir) {
		// Adds Glide's photo cache folder, which is separate from the app's own image folder.
		return getFolderSize(dir) + getFolderSize(Glide.getPhotoCacheDir(GlobalApplication.globalContext));
	}

	/** Deletes the files under dir and keeps the directories. */
	public void deleteFolderFiles(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) deleteFolderFiles(f);
			else f.delete();
		}
	}

	public void deleteFiles(File... dirs) {
		for (File dir : dirs) deleteFolderFiles(dir);
	}

	/** Called off the main thread: also clears Glide's disk cache, then its memory cache on the main thread. */
	public void clearImageCache(File dir) {
		deleteFolderFiles(dir);
		final Glide glide = Glide.get(GlobalApplication.globalContext);
		// Glide requires clearDiskCache off the main thread and clearMemory on it, so only the
		// memory clear is posted to the main looper.
		glide.clearDiskCache();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				glide.clearMemory();
			}
		});
	}
}
