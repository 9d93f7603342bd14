/*
 * Reads and writes the three sync version numbers (data, room and user) through VersionDAL, under
 * keys from AppConfig. Values come in as JSON or text and are parsed as long before saving. A
 * missing, null or non-numeric value leaves the stored version unchanged.
 */
package com.dorravex.OAConnect.Manager.bll.sync;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Manager.chatroom.VersionDAL;
import com.dorravex.OAConnect.Util.AppLog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The sync version numbers sent with the sync requests, kept in dbn_version ("-1" = never synced). */
public class ConfigManager {

	private static final ConfigManager INSTANCE = new ConfigManager();

	public static ConfigManager getInstance() {
		return INSTANCE;
	}

	public String getDataVersion() {
		return VersionDAL.getInstance().getVersionNumber(AppConfig.VERSION_LOGIN_INIT_DATA_KEY);
	}

	public String getRoomVersion() {
		return VersionDAL.getInstance().getVersionNumber(AppConfig.ROOM_VERSION_KEY);
	}

	public String getUserVersion() {
		return VersionDAL.getInstance().getVersionNumber(AppConfig.USER_VERSION_KEY);
	}

	private static void save(String name, JsonObject attrs, String key) {
		JsonElement e = attrs == null ? null : attrs.get(key);
		// Skips an absent key or a JSON null; getAsString accepts both numbers and strings.
		if (e != null && !e.isJsonNull()) save(name, e.getAsString());
	}

	private static void save(String name, String value) {
		try {
			// Trimming lets " 12 " save as 12. Text such as "abc" is only logged, and any other
			// exception goes to the caller.
			VersionDAL.getInstance().saveVersion(name, Long.parseLong(value.trim()));
		} catch (NumberFormatException e) {
			AppLog.error("ConfigManager: version " + name + " is not a number: " + value);
		}
	}

	/**
	 * Each key is handled on its own, so a response with only roomVersion updates only the room
	 * version.
	 */
	public void updateConfig(JsonObject attrs) {
		save(AppConfig.VERSION_LOGIN_INIT_DATA_KEY, attrs, "dataVersion");
		save(AppConfig.ROOM_VERSION_KEY, attrs, "roomVersion");
		save(AppConfig.USER_VERSION_KEY, attrs, "userVersion");
	}

	public void setRoomVersion(JsonObject json) {
		save(AppConfig.ROOM_VERSION_KEY, json, "roomVersion");
	}

	public void setUserVersion(String version) {
		// The null check matters because value.trim() would throw a NullPointerException, which
		// the catch below does not handle.
		if (version != null) save(AppConfig.USER_VERSION_KEY, version);
	}
}
