/*
 * Applies the room lists of a sync. addRooms parses each room, saves its peopleList members at
 * once, and then saves all the rooms in one call. deleteRooms removes each room together with its
 * message-list rows and its members. A null array counts as success for both. Any exception
 * returns false, which can come after part of the work is already done. The remaining public
 * methods are aliases of these two.
 */
package com.dorravex.OAConnect.Manager.bll.sync;

import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomMemberManager;
import com.dorravex.OAConnect.Manager.parser.ChatRoomMemberParser;
import com.dorravex.OAConnect.Manager.parser.ChatRoomParser;
import com.dorravex.OAConnect.Manager.parser.JsonFields;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.Util.AppLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Applies the room lists of a sync (addRoomList / delRoomList) to the local room tables. */
public class ChatRoomSyncManager {

	private static final ChatRoomSyncManager INSTANCE = new ChatRoomSyncManager();

	public static ChatRoomSyncManager getInstance() {
		return INSTANCE;
	}

	public boolean addRooms(JsonArray rooms) {
		// Null means the sync sent no list, so there is nothing to apply.
		if (rooms == null) return true;
		try {
			List<ChatRoomModel> list = new ArrayList<ChatRoomModel>();
			for (JsonElement e : rooms) {
				JsonObject room = e.getAsJsonObject();
				ChatRoomModel model = ChatRoomParser.getInstance().parseRoom(room);
				list.add(model);
				JsonElement members = room.get("peopleList");
				if (members != null && members.isJsonArray()) {
					// Members are written per room before any room row is saved, so a failure in a
					// later room leaves earlier members stored and no rooms saved.
					ChatRoomMemberManager.getInstance().saveMembers(
							ChatRoomMemberParser.getInstance().parseMembers(members.getAsJsonArray(), model.getroom_roomid()), model.getroom_roomid());
				}
			}
			return ChatRoomDal.getInstance().saveAll(list);
		} catch (Exception e) {
			AppLog.error("ChatRoomSyncManager.addRooms " + e);
			return false;
		}
	}

	public boolean addAll(JsonArray rooms) {
		return addRooms(rooms);
	}

	/** Each element is a room object or a room id. */
	public boolean deleteRooms(JsonArray rooms) {
		if (rooms == null) return true;
		try {
			for (JsonElement e : rooms) {
				// A string element is used directly as the room id.
				String roomId = e.isJsonObject() ? JsonFields.str(e.getAsJsonObject(), "roomId") : e.getAsString();
				// A failure partway stops the loop, and rooms already handled stay deleted.
				ChatRoomDal.getInstance().delete(roomId);
				ChatMessageListManager.getInstance().deleteByRoomId(roomId);
				ChatRoomMemberManager.getInstance().deleteRoomMembers(roomId);
			}
			return true;
		} catch (Exception e) {
			AppLog.error("ChatRoomSyncManager.deleteRooms " + e);
			return false;
		}
	}

	public boolean deleteAll(JsonArray rooms) {
		return deleteRooms(rooms);
	}

	public boolean removeRooms(JsonArray rooms) {
		return deleteRooms(rooms);
	}
}
