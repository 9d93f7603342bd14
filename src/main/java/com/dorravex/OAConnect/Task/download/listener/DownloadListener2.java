/*
 * Receives a DownloadTask's outcome on the main thread: either the finished file, or an error type
 * and message.
 */
package com.dorravex.OAConnect.Task.download.listener;

import com.dorravex.OAConnect.Task.download.DownloadTask;

import java.io.File;

public interface DownloadListener2 {
	/** errorType: DownloadTask.ERROR_NETWORK or DownloadTask.ERROR_FILE. */
	void onDownloadFailed(DownloadTask task, int errorType, String msg);

	void onDownloadSucc(DownloadTask task, File outFile);
}
