/*
 * Uploads files to Qiniu storage through one shared UploadManager, and polls a status URL for the
 * keys a transcoding job produced. upload hands the SDK's completion straight to the caller's
 * handler. uploadVideo instead reports progress and completion to the registered UploadListener on
 * the main thread. getInstance builds a new object on each call, so a listener is only seen by
 * uploads started from the same instance.
 */
package com.dorravex.OAConnect.Manager.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Model.webview.VideoModel;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/** Qiniu storage: file uploads with a server-issued token, and the transcoding status of a video. */
public class VideoStorageManager {

	public interface UploadListener {
		void onComplete(ResponseInfo info, JSONObject response);

		void onProgress(double fraction);

		void onFailure();
	}

	/**
	 * Shared by all instances and built once. Only uploadManager() creates it, under the class
	 * lock, so two threads never build two managers.
	 */
	private static UploadManager uploadManager;
	private final Handler main = new Handler(Looper.getMainLooper());
	private UploadListener uploadListener;

	public VideoStorageManager(Context context) {
	}

	public static VideoStorageManager getInstance(Context context) {
		return new VideoStorageManager(context);
	}

	private static synchronized UploadManager uploadManager() {
		if (uploadManager == null) {
			Configuration.Builder builder = new Configuration.Builder();
			if (StringUtil.isNotEmpty(ServerConfig.QINIU_UPLOAD_HOST)) {
				// With a fixed upload host, uploads go over plain HTTP to that host. A put
				// threshold of Integer.MAX_VALUE keeps every file below the size at which the SDK
				// switches to chunked upload.
				builder.zone(new FixedZone(new String[]{ServerConfig.QINIU_UPLOAD_HOST})).useHttps(false).putThreshhold(Integer.MAX_VALUE);
			}
			uploadManager = new UploadManager(builder.build());
		}
		return uploadManager;
	}

	public void setUploadListener(UploadListener listener) {
		this.uploadListener = listener;
	}

	/**
	 * No options are passed, and the handler runs on whatever thread the SDK uses; it is not
	 * posted to the main thread.
	 */
	public void upload(String filePath, String token, String key, UpCompletionHandler handler) {
		uploadManager().put(filePath, key, token, handler, null);
	}

	public void uploadVideo(VideoModel m) {
		UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
			@Override
			public void progress(String key, final double percent) {
				main.post(new Runnable() {
					@Override
					public void run() {
						if (uploadListener != null) uploadListener.onProgress(percent);
					}
				});
			}
		}, null);
		// Only exceptions thrown by put itself land here. Failures the SDK reports come through
		// complete, with their ResponseInfo, and reach onComplete, not onFailure.
		try {
			uploadManager().put(m.path, m.fileName, m.token, new UpCompletionHandler() {
				@Override
				public void complete(String key, final ResponseInfo info, final JSONObject response) {
					main.post(new Runnable() {
						@Override
						public void run() {
							if (uploadListener != null) uploadListener.onComplete(info, response);
						}
					});
				}
			}, options);
		} catch (Exception e) {
			AppLog.error("VideoStorageManager.uploadVideo " + e);
			if (uploadListener != null) uploadListener.onFailure();
		}
	}

	/** Blocking: the keys [video, cover] of a finished transcoding job, or null while it is not done. */
	public ArrayList<String> getVideoInfo(String persistentId) {
		HttpURLConnection conn = null;
		try {
			// This call blocks, so it must run off Android's main thread. The persistent id is
			// URL-encoded so that characters such as spaces or ampersands cannot break the query.
			conn = (HttpURLConnection) new URL(ServerConfig.QINIU_STATUS_URL + "?id=" + URLEncoder.encode(persistentId, "UTF-8")).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			in.close();
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			// Any code other than 0, including a missing one (which reads as -1), counts as not
			// finished and returns null. Any exception below also returns null, so callers poll
			// until they get a list.
			if (json.optInt("code", -1) != 0) return null;
			JSONArray items = json.optJSONArray("items");
			if (items == null) return null;
			ArrayList<String> keys = new ArrayList<String>();
			for (int i = 0; i < items.length(); i++) {
				// Keys keep the order of items. An item without "key" adds an empty string rather
				// than being skipped, so positions stay aligned.
				keys.add(items.getJSONObject(i).optString("key"));
			}
			return keys;
		} catch (Exception e) {
			AppLog.error("VideoStorageManager.getVideoInfo " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
