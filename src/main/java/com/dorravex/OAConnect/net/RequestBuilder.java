/*
 * Both static methods pass rCode, version, attrs and domains unchanged to
 * ResponseParser.buildRequest and return its JsonObject, so callers may use either name.
 */
package com.dorravex.OAConnect.net;

import com.google.gson.JsonObject;

/** Another name for ResponseParser.buildRequest. */
public class RequestBuilder {

	public static JsonObject build(String rCode, int version, JsonObject attrs, JsonObject domains) {
		return ResponseParser.buildRequest(rCode, version, attrs, domains);
	}

	public static JsonObject buildRequest(String rCode, int version, JsonObject attrs, JsonObject domains) {
		return ResponseParser.buildRequest(rCode, version, attrs, domains);
	}
}
