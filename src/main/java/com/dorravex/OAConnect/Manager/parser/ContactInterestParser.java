/*
 * Parses the text of a contact-interest push into ContactInterestModel entries taken from its data
 * array, keeping only userId, userIcon and userName for each person.
 */
package com.dorravex.OAConnect.Manager.parser;

import com.dorravex.OAConnect.Model.ContactInterestModel;
import com.dorravex.OAConnect.Util.AppLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import static com.dorravex.OAConnect.Manager.parser.JsonFields.str;

public class ContactInterestParser {

	private static final ContactInterestParser INSTANCE = new ContactInterestParser();

	public static ContactInterestParser getInstance() {
		return INSTANCE;
	}

	/** The "recommend_contact_interest" push: the whole content, with the people under data[]. */
	public List<ContactInterestModel> parse(String content) {
		// The list is declared outside the try, so a failure part-way through the array returns
		// the entries already built.
		List<ContactInterestModel> list = new ArrayList<ContactInterestModel>();
		try {
			JsonElement data = new JsonParser().parse(content).getAsJsonObject().get("data");
			if (data == null || !data.isJsonArray()) return list;
			JsonArray array = data.getAsJsonArray();
			for (int i = 0; i < array.size(); i++) {
				JsonObject o = array.get(i).getAsJsonObject();
				ContactInterestModel m = new ContactInterestModel();
				m.setUserId(str(o, "userId"));
				m.setUserIcon(str(o, "userIcon"));
				m.setUserName(str(o, "userName"));
				list.add(m);
			}
		} catch (Exception e) {
			// Null or malformed content, a non-object root and a non-object element all end here;
			// the error is logged and not rethrown.
			AppLog.error("ContactInterestParser " + e);
		}
		return list;
	}
}
