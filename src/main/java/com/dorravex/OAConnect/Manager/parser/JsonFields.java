/*
 * Static helpers that read one key from a possibly null Gson object as text, int or long.
 */
package com.dorravex.OAConnect.Manager.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Null-safe reads of Gson objects for the parsers: an absent or null key gives the default. */
public final class JsonFields {

	private JsonFields() {
	}

	public static String str(JsonObject o, String key) {
		return str(o, key, "");
	}

	public static String str(JsonObject o, String key, String def) {
		JsonElement e = o == null ? null : o.get(key);
		// Primitives give their text, and objects and arrays give their JSON text, so a nested
		// {"a":1} reads back as that string.
		return e == null || e.isJsonNull() ? def : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static int integer(JsonObject o, String key, int def) {
		try {
			// The default goes through the same parse. For example, "12 " gives 12, while "1.5",
			// "true" or a value beyond int range fail and return def.
			return Integer.parseInt(str(o, key, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static long number(JsonObject o, String key, long def) {
		try {
			return Long.parseLong(str(o, key, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
