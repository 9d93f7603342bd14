package com.dorravex.OAConnect.webbrower.webInterface;

import com.google.gson.JsonObject;

/**
 * Receives the outcome of a share made through ShareManager.
 */
public interface ShareInterface {
	public void sendShareHandler(int r, String errorCode, String error, String funName, int what);

	public void sendShareHandler(int r, String errorCode, String error, String funName, int what, String data);

	/**
	 * [share statistics for the server]
	 */
	public void callShareHttpPost(JsonObject attrsObj);
}
