/*
 * Builds the thread pools that run downloads: a fixed number of threads, each named "download",
 * marked daemon so they do not keep the process alive, all with the given priority.
 */
package com.dorravex.OAConnect.Task.download;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DownloadExecutorFactory {

	/** A fixed pool of daemon threads with the given priority (1..10). */
	public static Executor createExecutor(int threadCount, final int priority) {
		return Executors.newFixedThreadPool(threadCount, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "download");
				t.setDaemon(true);
				t.setPriority(priority);
				return t;
			}
		});
	}
}
