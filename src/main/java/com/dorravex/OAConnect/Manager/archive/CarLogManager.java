package com.dorravex.OAConnect.Manager.archive;

import com.dorravex.OAConnect.Util.PreferenceUtil;

/** The latest "car log" text pushed by the server, uploaded later by MainActivity. */
public class CarLogManager {

	private static final String KEY = "car_log";
	private static final CarLogManager INSTANCE = new CarLogManager();
	private String content;

	public static CarLogManager getInstance() {
		return INSTANCE;
	}

	public synchronized void saveCarLog(String content) {
		this.content = content;
		PreferenceUtil.putString(KEY, content);
	}

	public synchronized String getLogContent() {
		if (content == null) content = PreferenceUtil.getString(KEY, "");
		return content == null ? "" : content;
	}
}
