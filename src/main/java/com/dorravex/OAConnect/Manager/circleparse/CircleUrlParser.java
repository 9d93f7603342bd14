package com.dorravex.OAConnect.Manager.circleparse;

import com.dorravex.OAConnect.Model.circle.circle_note_url_model;

import org.json.JSONException;
import org.json.JSONObject;

/** The content JSON of a share post (style 9): its summary and the shared page's summary, site and icon. */
public class CircleUrlParser {

	private static final CircleUrlParser INSTANCE = new CircleUrlParser();

	public static CircleUrlParser getInstance() {
		return INSTANCE;
	}

	/** Throws when the text is not JSON, like CircleNoteParser. */
	public circle_note_url_model parseUrl(String jsonStr) throws JSONException {
		JSONObject root = new JSONObject(jsonStr);
		JSONObject detail = root.has("detail") ? root.getJSONObject("detail") : root;
		circle_note_url_model model = new circle_note_url_model();
		model.setSummary(detail.optString("summary", ""));
		model.setShareSummary(detail.optString("shareSummary", ""));
		model.setShareSite(detail.optString("shareUrl", detail.optString("shareSite", "")));
		model.setShareIcon(detail.optString("shareIcon", ""));
		return model;
	}

	public circle_note_url_model parse(String jsonStr) throws JSONException {
		return parseUrl(jsonStr);
	}

	public circle_note_url_model parseUrlNote(String jsonStr) throws JSONException {
		return parseUrl(jsonStr);
	}
}
