/*
 * Converts a room's file array into RoomfileManager_Model rows, reading every field as a string.
 * The constructor takes a Context that it does not keep.
 */
package com.dorravex.OAConnect.Manager.parser;

import android.content.Context;

import com.dorravex.OAConnect.Model.RoomfileManager_Model;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.dorravex.OAConnect.Manager.parser.JsonFields.str;

/** The group files of a room: fileManager rows, upserted by file_GUID. */
public class FileJsonDal {

	public FileJsonDal(Context context) {
	}

	public List<RoomfileManager_Model> parseFileList(JsonObject main, JsonArray files) {
		List<RoomfileManager_Model> list = new ArrayList<RoomfileManager_Model>();
		if (files == null) return list;
		// The room id from the enclosing object is only a fallback, because a file that carries
		// its own roomId keeps it; a null main gives the empty string.
		String roomId = str(main, "roomId");
		for (int i = 0; i < files.size(); i++) {
			// Every element must be a JSON object.
			JsonObject o = files.get(i).getAsJsonObject();
			RoomfileManager_Model m = new RoomfileManager_Model();
			m.setfile_roomID(str(o, "roomId", roomId));
			m.setfile_Name(str(o, "fileName"));
			m.setfile_URL(str(o, "url"));
			m.setfile_Extension(str(o, "extension"));
			m.setfile_Size(str(o, "size"));
			m.setfile_IcoPath(str(o, "icon"));
			m.setfile_Date(str(o, "date"));
			m.setfile_Author(str(o, "author"));
			m.setfile_GUID(str(o, "guid"));
			m.setfile_Jid(str(o, "jid"));
			m.setfile_IsOwn(str(o, "isOwn"));
			list.add(m);
		}
		return list;
	}
}
