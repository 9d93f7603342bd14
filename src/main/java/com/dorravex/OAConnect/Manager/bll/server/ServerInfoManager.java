/*
 * Keeps the last service-tab server response and the time it was saved in preferences, and reads
 * them back as a ZntServerInfo and a formatted time.
 */
package com.dorravex.OAConnect.Manager.bll.server;

import com.dorravex.OAConnect.Model.server.function.ZntServerInfo;
import com.dorravex.OAConnect.Util.DateUtil2;
import com.dorravex.OAConnect.Util.JsonUtil;
import com.dorravex.OAConnect.Util.PrefUtil;
import com.dorravex.OAConnect.Util.StringUtil;
import com.google.gson.JsonObject;

/** The service tab's last server response, kept for the next start. */
public class ServerInfoManager {

	private static final String INFO = "server_info";
	private static final String TIME = "server_info_time";

	public static void saveServerInfo(JsonObject data) {
		// Null data is stored as "", which makes getServerInfo return null.
		PrefUtil.putString(INFO, data == null ? "" : data.toString());
		// The time is written on every call, including calls with null data.
		PrefUtil.putString(TIME, String.valueOf(System.currentTimeMillis()));
	}

	public static ZntServerInfo getServerInfo() {
		String json = PrefUtil.getString(INFO, "");
		return StringUtil.isEmpty(json) ? null : JsonUtil.fromJson(json, ZntServerInfo.class);
	}

	/** "MM-dd HH:mm" of the last save, "" when none. */
	public static String getRefreshTime() {
		String time = PrefUtil.getString(TIME, "");
		// The stored text is parsed as epoch milliseconds; text that is not a number makes
		// Long.parseLong throw to the caller.
		return StringUtil.isEmpty(time) ? "" : DateUtil2.formatDate(Long.parseLong(time), "MM-dd HH:mm");
	}
}
