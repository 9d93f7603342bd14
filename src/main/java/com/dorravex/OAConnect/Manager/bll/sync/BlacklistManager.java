/*
 * Converts the addBlack and delBlack arrays of a sync into BlacklistModel lists and passes them to
 * the chatroom BlacklistManager, which saves or deletes them. Any exception is reported as false.
 */
package com.dorravex.OAConnect.Manager.bll.sync;

import com.dorravex.OAConnect.Model.BlacklistModel;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.dorravex.OAConnect.Manager.parser.JsonFields.str;

/** The blacklist lists of a sync (addBlack / delBlack), stored through Manager.chatroom.BlacklistManager. */
public class BlacklistManager {

	private static final BlacklistManager INSTANCE = new BlacklistManager();

	public static BlacklistManager getInstance() {
		return INSTANCE;
	}

	/**
	 * A null array gives an empty list, which is still passed on to saveAll or deleteAll.
	 */
	private static List<BlacklistModel> parse(JsonArray array) {
		List<BlacklistModel> list = new ArrayList<BlacklistModel>();
		if (array == null) return list;
		for (JsonElement e : array) {
			// A non-object element throws here, and the caller's catch turns that into false.
			JsonObject o = e.getAsJsonObject();
			BlacklistModel m = new BlacklistModel();
			m.setBlacklist_archiveId(str(o, "archiveId"));
			m.setBlacklist_jid(str(o, "jid"));
			m.setBlacklist_nickName(str(o, "nickName"));
			m.setBlacklist_headico(str(o, "headIcon"));
			// The pinyin is computed from the nickname set just above.
			m.setBlacklist_Pinying(StringUtil.getPinyin(m.Blacklist_nickName));
			list.add(m);
		}
		return list;
	}

	public boolean addToBlacklist(JsonArray array) {
		try {
			// The fully qualified name is needed because this class has the same simple name.
			return com.dorravex.OAConnect.Manager.chatroom.BlacklistManager.getInstance().saveAll(parse(array));
		} catch (Exception e) {
			AppLog.error("BlacklistManager.addToBlacklist " + e);
			return false;
		}
	}

	public boolean removeFromBlacklist(JsonArray array) {
		try {
			return com.dorravex.OAConnect.Manager.chatroom.BlacklistManager.getInstance().deleteAll(parse(array));
		} catch (Exception e) {
			AppLog.error("BlacklistManager.removeFromBlacklist " + e);
			return false;
		}
	}
}
