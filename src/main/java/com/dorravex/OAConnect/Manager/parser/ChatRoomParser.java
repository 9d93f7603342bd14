/*
 * Maps one room JSON object to a ChatRoomModel, or returns null for null input. Absent keys become
 * empty strings, except state, which defaults to "1".
 */
package com.dorravex.OAConnect.Manager.parser;

import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.Util.StringUtil;
import com.google.gson.JsonObject;

import static com.dorravex.OAConnect.Manager.parser.JsonFields.str;

public class ChatRoomParser {

	private static final ChatRoomParser INSTANCE = new ChatRoomParser();

	public static ChatRoomParser getInstance() {
		return INSTANCE;
	}

	/** One room object (request 002005 D.room, or an element of a sync list). */
	public ChatRoomModel parseRoom(JsonObject room) {
		if (room == null) return null;
		ChatRoomModel m = new ChatRoomModel();
		m.setroom_roomid(str(room, "roomId"));
		m.setroom_topic(str(room, "topic"));
		m.setroom_createuser(str(room, "createUser"));
		m.setroom_headico(str(room, "roomIcon"));
		m.setroom_state(str(room, "state", "1"));
		m.setRoom_qcode_url(str(room, "qcodeUrl"));
		// This must come after setroom_topic, because the pinyin is computed from the topic just
		// stored; an absent topic is passed as the empty string.
		m.setroom_pingyin(StringUtil.getPinyin(m.getroom_topic()));
		return m;
	}
}
