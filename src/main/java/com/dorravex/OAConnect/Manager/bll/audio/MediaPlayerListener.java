/*
 * Callbacks for a playback that completed or failed.
 */
package com.dorravex.OAConnect.Manager.bll.audio;

public interface MediaPlayerListener {
	void onPlayCompleted();

	void onPlayFailed();
}
