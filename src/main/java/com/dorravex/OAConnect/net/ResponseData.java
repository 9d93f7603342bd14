/*
 * Server reply fields; the defaults (code -1, network-error text, error false) remain when a
 * request fails or its reply doesn't parse.
 */
package com.dorravex.OAConnect.net;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.google.gson.JsonObject;

public class ResponseData {
	public int code = -1;
	public String message = GlobalApplication.globalContext.getString(R.string.error_network);
	public JsonObject attrs;
	public JsonObject domains;
	public Boolean error = false;
	
	public ResponseData() {}
}
