/*
 * Byte progress; totalBytes is -1 when the length is unknown.
 */
package com.dorravex.OAConnect.Task.okhttphelper.progress;

public interface ProgressCallback {
	void onProgress(long currentBytes, long totalBytes);
}
