/*
 * Converts with one shared Gson instance. Malformed JSON is logged and gives null, so callers have
 * to handle null.
 */
package com.dorravex.OAConnect.Util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtil {

	private static final Gson GSON = new Gson();

	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return GSON.fromJson(json, cls);
		} catch (JsonSyntaxException e) {
			AppLog.error("JsonUtil.fromJson " + cls.getSimpleName() + ": " + e);
			return null;
		}
	}

	public static String toJson(Object value) {
		return GSON.toJson(value);
	}
}
