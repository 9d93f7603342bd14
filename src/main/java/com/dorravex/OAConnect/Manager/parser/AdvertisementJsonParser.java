/*
 * Turns the adList array of a response's domains object into AdvertisementModel rows, one per
 * element, reading each key through JsonFields so that absent or null keys fall back to defaults.
 * The shared instance holds no state.
 */
package com.dorravex.OAConnect.Manager.parser;

import com.dorravex.OAConnect.Model.AdvertisementModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.dorravex.OAConnect.Manager.parser.JsonFields.integer;
import static com.dorravex.OAConnect.Manager.parser.JsonFields.number;
import static com.dorravex.OAConnect.Manager.parser.JsonFields.str;

public class AdvertisementJsonParser {

	private static final AdvertisementJsonParser INSTANCE = new AdvertisementJsonParser();

	public static AdvertisementJsonParser getInstance() {
		return INSTANCE;
	}

	/** The splash ads of request 010002: domains.adList[], one dbn_Advertisement row each. */
	public List<AdvertisementModel> parseAdvertisementList(JsonObject domains) {
		List<AdvertisementModel> list = new ArrayList<AdvertisementModel>();
		// If domains is null, or adList is absent or is not an array, the method returns the empty
		// list.
		JsonElement e = domains == null ? null : domains.get("adList");
		if (e == null || !e.isJsonArray()) return list;
		JsonArray array = e.getAsJsonArray();
		for (int i = 0; i < array.size(); i++) {
			// Each element must be a JSON object, because getAsJsonObject throws otherwise and no
			// list is returned.
			JsonObject o = array.get(i).getAsJsonObject();
			AdvertisementModel m = new AdvertisementModel();
			m.dataid = integer(o, "dataid", 0);
			m.adStartTime = number(o, "startTime", 0);
			m.adEndTime = number(o, "endTime", 0);
			m.adShowTime = integer(o, "showTime", 0);
			m.adImagePath = str(o, "imagePath");
			m.adLinkUrl = str(o, "linkUrl");
			m.adType = str(o, "type");
			// isEnable is kept as text and defaults to "1" when absent, while the numeric fields
			// default to 0.
			m.isEnable = str(o, "isEnable", "1");
			m.level1 = integer(o, "level1", 0);
			m.level2 = integer(o, "level2", 0);
			list.add(m);
		}
		return list;
	}
}
