/*
 * Handles the same public-account sync arrays as AttentionAccountManager, using its parse, but
 * from the service side. Adding stores with state 2 only the accounts that are not already stored
 * with state 1, so followed accounts are never downgraded. Removing deletes each account's
 * public-account messages and chat-list row, then sets state 2 on all of the accounts. Both paths
 * return false when the result is empty or when anything throws.
 */
package com.dorravex.OAConnect.Manager.bll.sync;

import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Util.AppLog;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The same sync lists seen from the service side: an account not followed is kept with state 2
 * (known, not followed); a removed service loses its messages and list row and goes back to state 2.
 */
public class ServiceAccountManager {

	private static final ServiceAccountManager INSTANCE = new ServiceAccountManager();

	public static ServiceAccountManager getInstance() {
		return INSTANCE;
	}

	private boolean keep(JsonArray array) {
		try {
			List<PublicAccountModel> notFollowed = new ArrayList<PublicAccountModel>();
			for (PublicAccountModel m : AttentionAccountManager.parse(array, null)) {
				// One existence query runs per parsed account.
				if (!PublicAccountDAL.getInstance().existsWithState(m.getaccount_accountid(), "1")) notFollowed.add(m);
			}
			// When every account is already followed, nothing is written and the result is false.
			return !notFollowed.isEmpty() && PublicAccountDAL.getInstance().batchSaveWithState(notFollowed, 2);
		} catch (Exception e) {
			AppLog.error("ServiceAccountManager.keep " + e);
			return false;
		}
	}

	private boolean remove(JsonArray array) {
		try {
			List<PublicAccountModel> list = AttentionAccountManager.parse(array, null);
			if (list.isEmpty()) return false;
			for (PublicAccountModel m : list) {
				// Messages are deleted before the state update, so they stay gone even if
				// batchUpdateState fails.
				PublicAccountChatMessageManager.getInstance().deleteByAccount(m.getaccount_accountid());
				ChatMessageListManager.getInstance().removeByAccountId(m.getaccount_accountid());
			}
			return PublicAccountDAL.getInstance().batchUpdateState(list, 2);
		} catch (Exception e) {
			AppLog.error("ServiceAccountManager.remove " + e);
			return false;
		}
	}

	/**
	 * Both add paths run keep, and both delete paths run remove.
	 */
	public boolean addAttentionAccounts(JsonArray array) {
		return keep(array);
	}

	public boolean addServiceAccounts(JsonArray array) {
		return keep(array);
	}

	public boolean deleteAttentionAccounts(JsonArray array) {
		return remove(array);
	}

	public boolean deleteServiceAccounts(JsonArray array) {
		return remove(array);
	}
}
