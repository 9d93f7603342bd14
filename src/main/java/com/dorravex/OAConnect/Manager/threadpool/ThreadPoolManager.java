/*
 * Runs ThreadTask objects on a fixed pool per ThreadPoolTypeEnum, built lazily, and cancels them
 * through the Future stored back on each task. Pools are built on first use and again after
 * shutdown, so shutdown does not block later submissions. execute, submit and runTask do exactly
 * what addTask does, and cancelTask, remove and removeTask do exactly what cancel does.
 */
package com.dorravex.OAConnect.Manager.threadpool;

import com.dorravex.OAConnect.Manager.threadpool.constant.ThreadPoolTypeEnum;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPoolManager {

	private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();

	private final Map<ThreadPoolTypeEnum, ExecutorService> pools = new EnumMap<ThreadPoolTypeEnum, ExecutorService>(ThreadPoolTypeEnum.class);

	public static ThreadPoolManager getInstance() {
		return INSTANCE;
	}

	private synchronized ExecutorService pool(ThreadPoolTypeEnum type) {
		ExecutorService pool = pools.get(type);
		if (pool == null || pool.isShutdown()) {
			// File HTTP gets three threads and the other type gets five; daemon threads do not
			// hold the process open.
			pool = Executors.newFixedThreadPool(type == ThreadPoolTypeEnum.THREAD_TYPE_FILE_HTTP ? 3 : 5, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r);
					t.setDaemon(true);
					return t;
				}
			});
			pools.put(type, pool);
		}
		return pool;
	}

	public void addTask(ThreadTask task) {
		Future<?> future = pool(task.getType()).submit(task);
		// The Future is stored so cancel can find it later; a task never submitted has none, and
		// cancel ignores it.
		task.setFuture(future);
	}

	public void execute(ThreadTask task) {
		addTask(task);
	}

	public void submit(ThreadTask task) {
		addTask(task);
	}

	public void runTask(ThreadTask task) {
		addTask(task);
	}

	public void cancel(ThreadTask task) {
		if (task == null) return;
		Future<?> future = task.getFuture();
		if (future == null) return;
		// cancel(true) interrupts a task that is already running, and removing its FutureTask from
		// the executor queue drops one that has not started.
		future.cancel(true);
		synchronized (this) {
			ExecutorService pool = pools.get(task.getType());
			if (pool instanceof ThreadPoolExecutor && future instanceof Runnable) ((ThreadPoolExecutor) pool).remove((Runnable) future);
		}
	}

	public void cancelTask(ThreadTask task) {
		cancel(task);
	}

	public void remove(ThreadTask task) {
		cancel(task);
	}

	public void removeTask(ThreadTask task) {
		cancel(task);
	}

	public synchronized void shutdown() {
		// shutdownNow interrupts running tasks and discards queued ones, and clearing the map
		// makes the next addTask build fresh pools.
		for (ExecutorService pool : pools.values()) pool.shutdownNow();
		pools.clear();
	}
}
