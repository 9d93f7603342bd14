/*
 * Gives the logged-in user's id from the stored login config, and returns an empty string, not
 * null, when the config or its id is missing.
 */
package com.dorravex.OAConnect.Manager.business;

import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;

public class UserBusiness {

	private static final UserBusiness INSTANCE = new UserBusiness();

	public static UserBusiness getInstance() {
		return INSTANCE;
	}

	public String getUserId() {
		LoginConfig config = LoginConfigStore.loadLoginConfig();
		String id = config == null ? null : config.getUserID();
		return id == null ? "" : id;
	}
}
