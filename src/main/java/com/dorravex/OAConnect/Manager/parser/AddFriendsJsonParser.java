/*
 * Maps the friend-request array of a Gson response to dbn_AddFriends_Model rows, one per element,
 * reading fields through JsonFields.str.
 */
package com.dorravex.OAConnect.Manager.parser;

import com.dorravex.OAConnect.Model.dbn_AddFriends_Model;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.dorravex.OAConnect.Manager.parser.JsonFields.str;

public class AddFriendsJsonParser {

	private static final AddFriendsJsonParser INSTANCE = new AddFriendsJsonParser();

	public static AddFriendsJsonParser getInstance() {
		return INSTANCE;
	}

	/** Friend requests; new rows are unread (isread 1). */
	public List<dbn_AddFriends_Model> parseAddFriendsList(JsonArray array) {
		List<dbn_AddFriends_Model> list = new ArrayList<dbn_AddFriends_Model>();
		// A null array gives an empty list, not null. Each element must be a JSON object, or
		// getAsJsonObject throws.
		if (array == null) return list;
		for (int i = 0; i < array.size(); i++) {
			JsonObject o = array.get(i).getAsJsonObject();
			dbn_AddFriends_Model m = new dbn_AddFriends_Model();
			m.setaddfriends_archiveId(str(o, "archiveId"));
			m.setaddfriends_jid(str(o, "jid"));
			m.setaddfriends_nickname(str(o, "nickName"));
			m.setaddfriends_heard_icon(str(o, "headIcon"));
			m.setaddfriends_main_url(str(o, "mainUrl"));
			m.setaddfriends_verifymessage(str(o, "verifyMessage"));
			// Unlike the other fields, state is read with "0" as its fallback.
			m.setaddfriends_state(str(o, "state", "0"));
			m.setaddfriends_fromArchiveId(str(o, "fromArchiveId"));
			m.setaddfriends_verifyid(str(o, "verifyId"));
			m.setdatetimer(str(o, "datetime"));
			// Every parsed request gets isread 1, whatever the JSON holds.
			m.setaddfriends_isread(1);
			list.add(m);
		}
		return list;
	}
}
