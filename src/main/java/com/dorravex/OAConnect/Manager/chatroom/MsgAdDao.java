/*
 * Stores and reads the message-tab banner ad as three System_Config rows through
 * System_ConfigManager: the ad itself plus two size rows.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.Context;

import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.System.System_ConfigManager;

/**
 * The message-tab banner ad, kept in System_Config: row ChatMsgListAd (System_Type = image URL,
 * System_Value = click target, System_Enable = state) plus its size rows.
 */
public class MsgAdDao {

	private static final String AD = "ChatMsgListAd";
	private static final String WIDTH = "ChatMsgListAdWidth";
	private static final String HEIGHT = "ChatMsgListAdHeight";

	public MsgAdDao(Context context) {
	}

	private static void put(String name, String type, String value, String enable) {
		System_Config_Model model = new System_Config_Model();
		model.setSystem_Name(name);
		model.setSystem_Type(type);
		model.setSystem_Value(value);
		model.setSystem_Enable(enable);
		System_ConfigManager.getInstance().save_System_Config(model);
	}

	public void saveAd(String imageUrl, String targetUrl, String state, int width, int height) {
		put(AD, imageUrl, targetUrl, state);
		// Size rows have an empty type and are always enabled. The number is kept as text in
		// System_Value.
		put(WIDTH, "", String.valueOf(width), "true");
		put(HEIGHT, "", String.valueOf(height), "true");
	}

	public System_Config_Model getAdConfig() {
		return System_ConfigManager.getInstance().getModel(AD);
	}

	/**
	 * Returns 0 when the row is missing or its value is not a whole number. "320" gives 320; "abc"
	 * or null gives 0.
	 */
	private static int size(String name) {
		System_Config_Model model = System_ConfigManager.getInstance().getModel(name);
		try {
			return model == null ? 0 : Integer.parseInt(model.getSystem_Value());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getAdWidth() {
		return size(WIDTH);
	}

	public int getAdHeight() {
		return size(HEIGHT);
	}
}
