/*
 * A Runnable that ThreadPoolManager submits to the pool for its fixed type. It runs an optional
 * callback under the task's name and keeps the Future used to cancel it. Several setters write the
 * same callback and name fields.
 */
package com.dorravex.OAConnect.Manager.threadpool.manager;

import com.dorravex.OAConnect.Manager.threadpool.constant.ThreadPoolTypeEnum;
import com.dorravex.OAConnect.Util.AppLog;

import java.util.concurrent.Future;

public class ThreadTask implements Runnable {

	public interface TaskCallback {
		void onRun();
	}

	private final ThreadPoolTypeEnum type;
	private TaskCallback callback;
	private String name = "ThreadTask";
	/**
	 * Volatile because the submitting thread writes it and a cancelling thread may read it.
	 */
	private volatile Future<?> future;

	public ThreadTask() {
		this(ThreadPoolTypeEnum.THREAD_TYPE_WORK);
	}

	public ThreadTask(ThreadPoolTypeEnum type) {
		this.type = type;
	}

	public ThreadPoolTypeEnum getType() {
		return type;
	}

	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}

	public void setTaskCallback(TaskCallback callback) {
		this.callback = callback;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTaskName(String name) {
		this.name = name;
	}

	public void setTag(String name) {
		this.name = name;
	}

	public Future<?> getFuture() {
		return future;
	}

	public void setFuture(Future<?> future) {
		this.future = future;
	}

	@Override
	public void run() {
		// Pool threads are reused, so this name stays on the thread until the next task renames
		// it.
		Thread.currentThread().setName(name);
		try {
			if (callback != null) callback.onRun();
		} catch (Throwable t) {
			AppLog.error("ThreadTask " + name + " failed: " + t);
		}
	}
}
