/*
 * Builds ChatRoomMemberModel rows from a room's member array. Each row is tagged with the room id
 * the caller passes, because that id is not read from the elements. The singleton holds no state.
 */
package com.dorravex.OAConnect.Manager.parser;

import com.dorravex.OAConnect.Model.ChatRoomMemberModel;
import com.dorravex.OAConnect.Util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.dorravex.OAConnect.Manager.parser.JsonFields.integer;
import static com.dorravex.OAConnect.Manager.parser.JsonFields.str;

public class ChatRoomMemberParser {

	private static final ChatRoomMemberParser INSTANCE = new ChatRoomMemberParser();

	public static ChatRoomMemberParser getInstance() {
		return INSTANCE;
	}

	/** The members of one room (request 002005 D.peopleList[]). */
	public List<ChatRoomMemberModel> parseMembers(JsonArray peopleList, String roomId) {
		List<ChatRoomMemberModel> list = new ArrayList<ChatRoomMemberModel>();
		// A null array gives an empty list, and each element must be a JSON object.
		if (peopleList == null) return list;
		for (int i = 0; i < peopleList.size(); i++) {
			JsonObject o = peopleList.get(i).getAsJsonObject();
			ChatRoomMemberModel m = new ChatRoomMemberModel();
			m.setmember_roomid(roomId);
			// The jid passes through StringUtil.normalize before it is stored; an absent jid
			// reaches it as the empty string.
			m.setmember_JID(StringUtil.normalize(str(o, "jid")));
			m.setmember_name(str(o, "name"));
			m.setmember_headico(str(o, "headIcon"));
			m.setmember_nickName(str(o, "nickName"));
			m.setmember_remarkName(str(o, "remarkName"));
			m.setmember_state(integer(o, "state", 0));
			list.add(m);
		}
		return list;
	}
}
