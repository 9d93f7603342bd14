package com.dorravex.OAConnect.webbrower;

import android.text.TextUtils;

import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Reads the share settings a page declares, either as
 * {@code <script id="pageConfig" type="application/json">{...}</script>} or as
 * {@code <meta name="pageConfig" content='{...}'>}.
 */
public class WebViewHtmlManager {

	private static WebViewHtmlManager instance;

	public static synchronized WebViewHtmlManager getInstance() {
		if (instance == null) {
			instance = new WebViewHtmlManager();
		}
		return instance;
	}

	/**
	 * The page's config with "title" and "img" always present ("" when the page gives none); null
	 * when the page declares no config.
	 */
	public JSONObject getPageConfig(Document document) {
		if (document == null) {
			return null;
		}
		String json = null;
		Element script = document.getElementById("pageConfig");
		if (script != null && "script".equals(script.tagName())) {
			json = script.data();
		} else {
			Element meta = document.selectFirst("meta[name=pageConfig]");
			if (meta != null) {
				json = meta.attr("content");
			}
		}
		if (TextUtils.isEmpty(json) || TextUtils.isEmpty(json.trim())) {
			return null;
		}
		try {
			JSONObject config = new JSONObject(json.trim());
			config.put("title", config.optString("title", ""));
			config.put("img", config.optString("img", ""));
			return config;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
