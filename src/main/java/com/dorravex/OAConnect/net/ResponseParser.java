/*
 * Converts between the server's JSON envelope and ResponseData: parseResponse() reads the r, m and
 * d fields, and buildRequest() writes r, v and d, signing attrs when a session id is stored.
 */
package com.dorravex.OAConnect.net;

import android.text.TextUtils;

import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.System.jniEncryptInterface;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ResponseParser {
	
	public static ResponseData parseResponse(String response) {
		ResponseData vo = new ResponseData();
		
		JsonParser p = new JsonParser();
		AppLog.info("IResponse==" + response);
		JsonObject result = p.parse(response).getAsJsonObject();
		// r arrives as a string and is parsed to an int; any missing key leaves its ResponseData
		// default.
		if (result.has("r")) vo.code = Integer.parseInt(result.get("r").getAsString());
		if (result.has("m")) vo.message = result.get("m").getAsString();
		if (result.has("d")) {
			JsonObject data = result.get("d").getAsJsonObject();
			if (data.has("attrs")) {
				JsonObject attrs = data.get("attrs").getAsJsonObject();
				vo.attrs = attrs;
			}
			if (data.has("domains")) {
				JsonObject domains = data.get("domains").getAsJsonObject();
				vo.domains = domains;
			}
		}
		
		return vo;
	}
	
	public static JsonObject buildRequest(String rCode, int rVersion, JsonObject attrs, JsonObject domains) {
		JsonObject send = new JsonObject();
		send.addProperty("r", rCode);
		send.addProperty("v", rVersion);
		JsonObject d = new JsonObject();
		
		// A null attrs becomes an empty object, so d always has attrs: buildRequest("100", 1,
		// null, null) with no session gives {"r":"100","v":1,"d":{"attrs":{}}}.
		if (attrs == null)
			attrs = new JsonObject();
		String tokenId = LoginConfigStore.loadLoginConfig().getSessionId();
		// With a session id, sign and timestamp are added to the caller's attrs object itself.
		if (!TextUtils.isEmpty(tokenId)) {
			String timeStamp = String.valueOf(System.currentTimeMillis());
			String sign = jniEncryptInterface.getInstance().jnisignToken(GlobalApplication.globalContext, timeStamp, tokenId);
			attrs.addProperty("sign", sign);
			attrs.addProperty("timestamp", timeStamp);
		}
		
		d.add("attrs", attrs);
		
		if (domains != null)
			d.add("domains", domains);
		send.add("d", d);
		return send;
	}
	
}
