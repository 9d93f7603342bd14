/*
 * Flattens a public account's nested menu tree into publicAccountMenuModel rows and, for a menu
 * push, passes them to MenuDao to replace that account's stored menus. The tree is walked depth
 * first, and each entry is added before its subMenu children, so a parent always comes before them
 * in the list. When the JSON leaves out parent id, sibling order or level, they are taken from the
 * entry's position.
 */
package com.dorravex.OAConnect.Manager.parser;

import android.content.Context;

import com.dorravex.OAConnect.Manager.chatroom.MenuDao;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.publicAccountMenuModel;
import com.dorravex.OAConnect.Util.AppLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import static com.dorravex.OAConnect.Manager.parser.JsonFields.integer;
import static com.dorravex.OAConnect.Manager.parser.JsonFields.str;

/** Public-account menus: level-1 entries with their level-2 entries under "subMenu". */
public class PublicAccountMenuDal {

	public PublicAccountMenuDal(LoginConfig loginConfig, Context context) {
	}

	public List<publicAccountMenuModel> parseMenus(JsonArray menulist, String accountId) {
		List<publicAccountMenuModel> list = new ArrayList<publicAccountMenuModel>();
		// Top-level entries get parent id "0" and level 1 unless their JSON gives other values.
		add(list, menulist, accountId, "0", 1);
		return list;
	}

	private void add(List<publicAccountMenuModel> list, JsonArray menus, String accountId, String parentId, int level) {
		if (menus == null) return;
		for (int i = 0; i < menus.size(); i++) {
			JsonObject o = menus.get(i).getAsJsonObject();
			publicAccountMenuModel m = new publicAccountMenuModel();
			m.setmenu_menuid(str(o, "menuId"));
			m.setmenu_menufid(str(o, "menuFid", parentId));
			m.setmenu_accountid(accountId);
			m.setmenu_name(str(o, "name"));
			m.setmenu_ico(str(o, "ico"));
			m.setmenu_type(str(o, "type"));
			m.setmenu_command_name(str(o, "commandName"));
			m.setmenu_command_value(str(o, "commandValue"));
			m.setmenu_notes(str(o, "notes"));
			// Order, parent id and level fall back to the sibling index, the caller's parent and
			// the depth. For example, [{menuId:"a",subMenu:[{menuId:"b"}]}] gives a (fid "0",
			// level 1, order 0) and then b (fid "a", level 2, order 0).
			m.setmenu_orders(integer(o, "orders", i));
			m.setmenu_isenable(integer(o, "isEnable", 1));
			m.setmenu_level(integer(o, "level", level));
			list.add(m);
			JsonElement sub = o.get("subMenu");
			if (sub != null && sub.isJsonArray()) add(list, sub.getAsJsonArray(), accountId, m.menu_menuid, level + 1);
		}
	}

	/** A "menu" push {accountId, menulist[]}: replaces the stored menus of that account. */
	public void saveMenu(String menuMessageJson) {
		try {
			JsonObject o = new JsonParser().parse(menuMessageJson).getAsJsonObject();
			String accountId = str(o, "accountId");
			JsonElement menus = o.get("menulist");
			// A missing or non-array menulist still calls replaceMenus, with an empty list, but a
			// parse failure before this line skips the call.
			MenuDao.getInstance().replaceMenus(parseMenus(menus != null && menus.isJsonArray() ? menus.getAsJsonArray() : null, accountId), accountId);
		} catch (Exception e) {
			AppLog.error("PublicAccountMenuDal.saveMenu " + e);
		}
	}
}
