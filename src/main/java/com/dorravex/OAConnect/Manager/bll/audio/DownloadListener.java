/*
 * Callbacks that report whether a download failed or succeeded.
 */
package com.dorravex.OAConnect.Manager.bll.audio;

public interface DownloadListener {
	void onDownloadFailed();

	void onDownloadSuccess();
}
