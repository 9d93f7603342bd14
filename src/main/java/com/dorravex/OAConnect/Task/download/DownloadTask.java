/*
 * Runs one download on an executor thread. run calls fetch up to three times and retries only
 * network errors. fetch streams into a sibling ".tmp" file and then renames it over the target, so
 * the target is never half written. finish then runs the owner's onFinished hook on the worker
 * thread and posts the outcome to every listener on the main thread.
 */
package com.dorravex.OAConnect.Task.download;

import android.os.Handler;
import android.os.Looper;

import com.dorravex.OAConnect.Task.download.listener.DownloadListener2;
import com.dorravex.OAConnect.Util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Downloads one URL to "<file>.tmp", renames it when complete, and tells its listeners on the main thread. */
public class DownloadTask implements Runnable {

	public static final int ERROR_NETWORK = 1;
	public static final int ERROR_FILE = 2;
	private static final int MAX_TRIES = 3;

	private final String name;
	private final String url;
	private final File file;
	/**
	 * Copy-on-write, so the manager can add listeners while the main thread is iterating them.
	 */
	private final List<DownloadListener2> listeners = new CopyOnWriteArrayList<DownloadListener2>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private Runnable onFinished;

	DownloadTask(String name, String url, File file) {
		this.name = name;
		this.url = url;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public File getFile() {
		return file;
	}

	void addListener(DownloadListener2 listener) {
		if (listener != null) listeners.add(listener);
	}

	void setOnFinished(Runnable onFinished) {
		this.onFinished = onFinished;
	}

	@Override
	public void run() {
		int errorType = ERROR_NETWORK;
		String msg = "";
		for (int attempt = 0; attempt < MAX_TRIES; attempt++) {
			try {
				fetch();
				finish(0, null);
				return;
			} catch (FileError e) {
				errorType = ERROR_FILE;
				msg = String.valueOf(e.getCause());
				break;
			} catch (IOException e) {
				errorType = ERROR_NETWORK;
				msg = e.toString();
				AppLog.error("DownloadTask " + name + " try " + (attempt + 1) + ": " + e);
			}
		}
		finish(errorType, msg);
	}

	private void fetch() throws IOException {
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Any status other than 200, even another 2xx code, counts as a network error and is
			// retried.
			if (conn.getResponseCode() != 200) throw new IOException("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			OutputStream out;
			try {
				if (file.getParentFile() != null) file.getParentFile().mkdirs();
				out = new FileOutputStream(tmp);
			} catch (IOException e) {
				in.close();
				throw new FileError(e);
			}
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
			} finally {
				out.close();
				in.close();
			}
			// An existing target is removed first because renameTo can fail when the destination
			// exists.
			if (file.exists()) file.delete();
			if (!tmp.renameTo(file)) throw new FileError(new IOException("rename failed: " + tmp));
		} finally {
			conn.disconnect();
		}
	}

	private void finish(final int errorType, final String msg) {
		// Runs before the listeners are posted, so the manager has already dropped this task when
		// they hear of it; a new request for the same file starts a fresh download.
		if (onFinished != null) onFinished.run();
		main.post(new Runnable() {
			@Override
			public void run() {
				for (DownloadListener2 l : listeners) {
					if (errorType == 0) l.onDownloadSucc(DownloadTask.this, file);
					else l.onDownloadFailed(DownloadTask.this, errorType, msg);
				}
			}
		});
	}

	private static class FileError extends IOException {
		FileError(IOException cause) {
			super(cause);
		}
	}
}
