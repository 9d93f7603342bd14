/*
 * Holds the file-side image helpers. A plain byte copy creates missing parent folders first. A
 * two-pass BitmapFactory decode first reads only the bounds, then decodes at a power-of-two sample
 * size. copyScaled chains that decode with an exact scale-down and a JPEG save. Bitmaps made
 * inside copyScaled are recycled there.
 */
package com.dorravex.OAConnect.Util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.DensityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies image files, optionally scaled down, and saves bitmaps as JPEG. */
public class FileCopier {

	public static boolean copy(String src, String dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File target = new File(dst);
			// Creates missing parent folders, so the destination may sit in a folder that does not
			// exist yet.
			if (target.getParentFile() != null) target.getParentFile().mkdirs();
			in = new FileInputStream(src);
			out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return true;
		} catch (Exception e) {
			AppLog.error("FileCopier.copy " + e);
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception ignored) {
			}
		}
	}

	public static boolean copyFile(String src, String dst) {
		return copy(src, dst);
	}

	private static Bitmap decodeSampled(String path, int maxW, int maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Zero bounds mean the file is missing or not a decodable image.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) return null;
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= maxW && opts.outHeight / (sample * 2) >= maxH) sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Copies src to dst as a JPEG (quality 85) no larger than maxW x maxH, keeping the aspect ratio. */
	public static boolean copyScaled(String src, String dst, int maxW, int maxH) {
		Bitmap bitmap = decodeSampled(src, maxW, maxH);
		if (bitmap == null) return false;
		// Scale is the tighter ratio, capped at 1 so images are never enlarged. For example,
		// 1000x750 with limits 800x800 gives min(0.8, 1.07) = 0.8, so 800x600.
		float scale = Math.min(1f, Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
			// createScaledBitmap can return the same object, and it must not be recycled before it
			// is saved.
			if (scaled != bitmap) bitmap.recycle();
			bitmap = scaled;
		}
		boolean ok = saveBitmap(bitmap, dst, 85);
		// The bitmap is recycled here even when saving failed; it belongs to this method and is
		// never returned.
		bitmap.recycle();
		return ok;
	}

	/** Decodes an image sampled down to about the screen size. */
	public static Bitmap decodeBitmap(String path) {
		return decodeSampled(path, DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight());
	}

	public static boolean saveBitmap(Bitmap bitmap, String path) {
		return saveBitmap(bitmap, path, 90);
	}

	static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
		if (bitmap == null) return false;
		OutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			// compress returns false when encoding fails; quality 90 is the default, and
			// copyScaled passes 85.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
			AppLog.error("FileCopier.saveBitmap " + e);
			return false;
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception ignored) {
			}
		}
	}
}
