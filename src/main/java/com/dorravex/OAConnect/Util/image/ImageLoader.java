/*
 * Binds images into ImageViews through Glide. Every display overload, whatever its name, goes
 * through request and show. Resource id NONE means no placeholder or error image, and a size is
 * applied only when both width and height are positive. The six-argument displayImage adds a
 * rounded-corner transform whose radius is given in dp. downloadImage fetches the original file on
 * the app thread pool and reports the local path back on the main thread.
 */
package com.dorravex.OAConnect.Util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.thirdparty.glide.ImageLoadCallback;

import java.io.File;

public class ImageLoader {

	/**
	 * Android never gives a real resource the id 0, so 0 can mark "no placeholder".
	 */
	private static final int NONE = 0;

	private static DrawableRequestBuilder<String> request(String url, int res, int w, int h, ImageView view) {
		DrawableRequestBuilder<String> builder = Glide.with(view.getContext()).load(url);
		// One resource serves both while loading and on failure.
		if (res != NONE) builder = builder.placeholder(res).error(res);
		// With both sides positive, Glide decodes at that size; a zero or negative side keeps
		// Glide's own sizing for the view.
		if (w > 0 && h > 0) builder = builder.override(w, h);
		return builder;
	}

	private static void show(String url, int res, int w, int h, ImageView view) {
		request(url, res, w, h, view).into(view);
	}

	// Plain load.
	public static void display(String url, ImageView view) {
		show(url, NONE, 0, 0, view);
	}

	public static void displayImage(String url, ImageView view) {
		show(url, NONE, 0, 0, view);
	}

	public static void loadImage(String url, ImageView view) {
		show(url, NONE, 0, 0, view);
	}

	public static void displayThumbnail(String url, ImageView view) {
		show(url, NONE, 0, 0, view);
	}

	// With a placeholder.
	public static void display(String url, int res, ImageView view) {
		show(url, res, 0, 0, view);
	}

	public static void displayImage(String url, int res, ImageView view) {
		show(url, res, 0, 0, view);
	}

	public static void loadImage(String url, int res, ImageView view) {
		show(url, res, 0, 0, view);
	}

	public static void loadImageWithPlaceholder(String url, int res, ImageView view) {
		show(url, res, 0, 0, view);
	}

	public static void displayThumbnail(String url, int res, ImageView view) {
		show(url, res, 0, 0, view);
	}

	// With an override size.
	public static void display(String url, int w, int h, ImageView view) {
		show(url, NONE, w, h, view);
	}

	public static void displayImage(String url, int w, int h, ImageView view) {
		show(url, NONE, w, h, view);
	}

	public static void loadImage(String url, int w, int h, ImageView view) {
		show(url, NONE, w, h, view);
	}

	public static void loadSizedImage(String url, int w, int h, ImageView view) {
		show(url, NONE, w, h, view);
	}

	public static void displayImageWithSize(String url, int w, int h, ImageView view) {
		show(url, NONE, w, h, view);
	}

	public static void displayThumb(String url, int w, int h, ImageView view) {
		show(url, NONE, w, h, view);
	}

	public static void loadImageWithoutPlaceholder(String url, int w, int h, ImageView view) {
		show(url, NONE, w, h, view);
	}

	// Placeholder and size.
	public static void display(String url, int res, int w, int h, ImageView view) {
		show(url, res, w, h, view);
	}

	public static void displayImage(String url, int res, int w, int h, ImageView view) {
		show(url, res, w, h, view);
	}

	public static void displayImageWithDefault(String url, int res, int w, int h, ImageView view) {
		show(url, res, w, h, view);
	}

	public static void displayResizedImage(String url, int res, int w, int h, ImageView view) {
		show(url, res, w, h, view);
	}

	public static void displayScaledImage(String url, int res, int w, int h, ImageView view) {
		show(url, res, w, h, view);
	}

	public static void loadImage(String url, int res, int w, int h, ImageView view) {
		show(url, res, w, h, view);
	}

	public static void load(String url, int res, int w, int h, ImageView view) {
		show(url, res, w, h, view);
	}

	public static void loadSizedImage(String url, int res, int w, int h, ImageView view) {
		show(url, res, w, h, view);
	}

	// Rounded corners; radius in dp.
	public static void displayImage(String url, int res, int radius, int w, int h, ImageView view) {
		// The radius arrives in dp and is converted to pixels by DensityUtil.dip2px before the
		// transform is built.
		request(url, res, w, h, view).bitmapTransform(new RoundedCorners(view.getContext(), DensityUtil.dip2px(radius))).into(view);
	}

	public static void displayRoundImage(String url, int radius, int w, int h, ImageView view) {
		displayImage(url, NONE, radius, w, h, view);
	}

	public static void loadBitmap(Context context, String url, SimpleTarget<Bitmap> target) {
		// Glide delivers the decoded bitmap to the given target instead of a view.
		Glide.with(context).load(url).asBitmap().into(target);
	}

	public static void downloadImage(final Context context, final String url, final ImageLoadCallback<String> callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		ThreadTask task = new ThreadTask();
		task.setName("downloadImage");
		task.setCallback(new ThreadTask.TaskCallback() {
			@Override
			public void onRun() {
				String path = "";
				try {
					// get() blocks until the file is in Glide's disk cache, which is why this runs
					// on the pool and not the main thread.
					File file = Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
					path = file.getAbsolutePath();
				} catch (Exception e) {
					AppLog.error("ImageLoader.downloadImage " + e);
				}
				final String result = path;
				// The callback always runs on the main thread. On failure it receives "" and never
				// null.
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		});
		ThreadPoolManager.getInstance().addTask(task);
	}

	private static class RoundedCorners extends BitmapTransformation {
		private final int radius;

		RoundedCorners(Context context, int radius) {
			super(context);
			this.radius = radius;
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
			// The output keeps the source size, so outWidth and outHeight play no part. A pooled
			// bitmap is reused when one of that size exists.
			Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			if (result == null) result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			// The shader paints the source into a rounded rectangle covering the whole bitmap, and
			// anti-aliasing smooths the curved edges.
			new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
			return result;
		}

		@Override
		public String getId() {
			// Glide uses this id in its cache key for transformed images, so it includes the
			// radius to keep different radii apart.
			return "RoundedCorners" + radius;
		}
	}
}
