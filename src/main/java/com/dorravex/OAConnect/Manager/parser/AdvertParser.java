/*
 * Maps each element of the activity list to a ChatMessageListAdvertisementModel, reading fields
 * through JsonFields.str.
 */
package com.dorravex.OAConnect.Manager.parser;

import com.dorravex.OAConnect.Model.chat.ChatMessageListAdvertisementModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.dorravex.OAConnect.Manager.parser.JsonFields.str;

public class AdvertParser {

	private static final AdvertParser INSTANCE = new AdvertParser();

	public static AdvertParser getInstance() {
		return INSTANCE;
	}

	/** The message-tab banner ads (request 004001, D.activityList[]): image, target URL, state. */
	public List<ChatMessageListAdvertisementModel> parse(JsonObject attrs, JsonArray activityList) {
		List<ChatMessageListAdvertisementModel> list = new ArrayList<ChatMessageListAdvertisementModel>();
		// A null list gives an empty list, not null.
		if (activityList == null) return list;
		for (int i = 0; i < activityList.size(); i++) {
			// Each element must be a JSON object, or getAsJsonObject throws.
			JsonObject o = activityList.get(i).getAsJsonObject();
			ChatMessageListAdvertisementModel m = new ChatMessageListAdvertisementModel();
			m.setImaeURL(str(o, "imgUrl"));
			m.setURL(str(o, "url"));
			// Unlike the other fields, state is read with "1" as its fallback.
			m.setState(str(o, "state", "1"));
			list.add(m);
		}
		return list;
	}
}
