/*
 * Stores the caller's text for the last circle-list refresh time in preferences under
 * circle_sync_time.
 */
package com.dorravex.OAConnect.Manager.bll.circle;

import com.dorravex.OAConnect.Util.PreferenceUtil;

/** The time of the last circle-list refresh. */
public class SyncTimeBll {

	private static final SyncTimeBll INSTANCE = new SyncTimeBll();

	public static SyncTimeBll getInstance() {
		return INSTANCE;
	}

	public void saveSyncTime(String millis) {
		PreferenceUtil.putString("circle_sync_time", millis);
	}
}
