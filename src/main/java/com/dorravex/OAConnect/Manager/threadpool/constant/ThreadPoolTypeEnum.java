/*
 * These are the pool keys for ThreadPoolManager; ThreadTask defaults to THREAD_TYPE_WORK.
 */
package com.dorravex.OAConnect.Manager.threadpool.constant;

public enum ThreadPoolTypeEnum {
	THREAD_TYPE_WORK,
	THREAD_TYPE_FILE_HTTP
}
