/*
 * Turns sync arrays of public accounts into PublicAccountModel lists and saves, deletes or hides
 * them through PublicAccountDAL. When an element carries a menulist, that account's menus are
 * replaced through MenuDao. parse is shared with ServiceAccountManager and keeps the collected
 * menus in the same order as the returned accounts. Every public method catches exceptions and
 * reports failure as false.
 */
package com.dorravex.OAConnect.Manager.bll.sync;

import com.dorravex.OAConnect.Manager.chatroom.MenuDao;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Manager.parser.PublicAccountMenuDal;
import com.dorravex.OAConnect.Manager.parser.PublicAccountParser;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Util.AppLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The public accounts of a sync, in the state the server gives (1 followed, 2 not). Each element is
 * {publicAccount{…}, menulist[]}, or the account object itself.
 */
public class AttentionAccountManager {

	private static final AttentionAccountManager INSTANCE = new AttentionAccountManager();

	public static AttentionAccountManager getInstance() {
		return INSTANCE;
	}

	/**
	 * menus gets exactly one entry per element, null when the element has no menulist array, so
	 * menus.get(i) belongs to list.get(i); pass null to skip collecting menus.
	 */
	static List<PublicAccountModel> parse(JsonArray array, List<JsonArray> menus) {
		List<PublicAccountModel> list = new ArrayList<PublicAccountModel>();
		if (array == null) return list;
		for (JsonElement e : array) {
			JsonObject o = e.getAsJsonObject();
			JsonElement account = o.get("publicAccount");
			JsonElement menu = o.get("menulist");
			JsonArray menuArray = menu != null && menu.isJsonArray() ? menu.getAsJsonArray() : null;
			// Handles both a wrapped element, whose account sits under publicAccount, and a flat
			// element, which is the account object itself.
			list.add(PublicAccountParser.getInstance().parse(account != null && account.isJsonObject() ? account.getAsJsonObject() : o, menuArray));
			if (menus != null) menus.add(menuArray);
		}
		return list;
	}

	private boolean save(JsonArray array, boolean service) {
		try {
			List<JsonArray> menus = new ArrayList<JsonArray>();
			List<PublicAccountModel> list = parse(array, menus);
			// A null or empty array returns false without touching the database.
			if (list.isEmpty()) return false;
			for (PublicAccountModel m : list) {
				// Only the service path forces the flag; the attention path keeps whatever the
				// parser set.
				if (service) m.setAccount_isService(1);
			}
			// Saves with state 1, the followed state.
			boolean saved = PublicAccountDAL.getInstance().batchSave(list, 1);
			PublicAccountMenuDal menuDal = new PublicAccountMenuDal(null, null);
			for (int i = 0; i < list.size(); i++) {
				String accountId = list.get(i).getaccount_accountid();
				// Menus are replaced only for elements that had a menulist, and other accounts
				// keep their stored menus. Menu writes do not change the returned value.
				if (menus.get(i) != null) MenuDao.getInstance().replaceMenus(menuDal.parseMenus(menus.get(i), accountId), accountId);
			}
			return saved;
		} catch (Exception e) {
			AppLog.error("AttentionAccountManager.save " + e);
			return false;
		}
	}

	private boolean delete(JsonArray array) {
		try {
			List<PublicAccountModel> list = parse(array, null);
			// An empty list short-circuits before batchDelete is called.
			return !list.isEmpty() && PublicAccountDAL.getInstance().batchDelete(list);
		} catch (Exception e) {
			AppLog.error("AttentionAccountManager.delete " + e);
			return false;
		}
	}

	public boolean addAttentionAccounts(JsonArray array) {
		return save(array, false);
	}

	/**
	 * The attention and service delete paths run the same delete.
	 */
	public boolean deleteAttentionAccounts(JsonArray array) {
		return delete(array);
	}

	/** True when rows were written (SyncManager then posts UpdatePublicAccountEvent). */
	public boolean addServiceAccounts(JsonArray array) {
		return save(array, true);
	}

	public boolean deleteServiceAccounts(JsonArray array) {
		return delete(array);
	}

	/** account_isHidden of each listed account ("1" unless the element says otherwise). */
	public boolean hideAccounts(JsonArray array) {
		try {
			List<PublicAccountModel> list = parse(array, null);
			if (list.isEmpty()) return false;
			for (int i = 0; i < list.size(); i++) {
				// array.get(i) is the element that produced list.get(i), because parse adds one
				// model per element in array order.
				JsonElement hidden = array.get(i).getAsJsonObject().get("isHidden");
				if (hidden == null || hidden.isJsonNull()) list.get(i).setaccount_isHidden("1");
			}
			return PublicAccountDAL.getInstance().batchUpdateHidden(list);
		} catch (Exception e) {
			AppLog.error("AttentionAccountManager.hideAccounts " + e);
			return false;
		}
	}
}
