/*
 * Starts file downloads on the configuration's executor and tracks running tasks by file name, so
 * callers asking for the same name share one DownloadTask and its listeners. init or
 * setConfiguration sets the folder and executor; without them, a default configuration is built on
 * the first download. Each task removes itself from the map through its onFinished hook.
 */
package com.dorravex.OAConnect.Task.download;

import android.content.Context;

import com.dorravex.OAConnect.Task.download.listener.DownloadListener2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Downloads files into the configured folder; one task per file name at a time. */
public class DownloadManager2 {

	private static DownloadManager2 instance;
	private final Context context;
	private DownloadConfiguration configuration;
	private final Map<String, DownloadTask> running = new HashMap<String, DownloadTask>();

	private DownloadManager2(Context context) {
		// Keeps the application context so the singleton does not hold on to an Activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized DownloadManager2 getInstance(Context context) {
		if (instance == null) instance = new DownloadManager2(context);
		return instance;
	}

	public synchronized void init(DownloadConfiguration configuration) {
		this.configuration = configuration;
	}

	public void setConfiguration(DownloadConfiguration configuration) {
		init(configuration);
	}

	/** Saves url as <cache dir>/fileName; a request for a file name already downloading joins that download. */
	public synchronized void download(String taskName, final String fileName, String url, DownloadListener2 listener) {
		if (configuration == null) configuration = new DownloadConfiguration.Builder(context).build();
		// Lookup is by file name alone: a second request with the same name but another url joins
		// the first download and receives that file.
		DownloadTask task = running.get(fileName);
		if (task != null) {
			task.addListener(listener);
			return;
		}
		task = new DownloadTask(taskName, url, new File(configuration.getCacheDir(), fileName));
		task.addListener(listener);
		task.setOnFinished(new Runnable() {
			@Override
			public void run() {
				// Runs on the download thread, so it takes the same lock as download() before
				// touching the map.
				synchronized (DownloadManager2.this) {
					running.remove(fileName);
				}
			}
		});
		running.put(fileName, task);
		configuration.getExecutor().execute(task);
	}
}
