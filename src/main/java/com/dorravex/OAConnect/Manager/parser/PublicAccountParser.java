/*
 * Builds PublicAccountModel records from a public-account JSON object plus its menu array, and
 * renders a shared page as forwarding-message JSON. The login config held by the parser supplies
 * the session id that jid removes from account JIDs. The static instance is the most recently
 * constructed parser, and getInstance creates one from the stored login config only when none
 * exists yet.
 */
package com.dorravex.OAConnect.Manager.parser;

import com.dorravex.OAConnect.Data.AccountMarkEnum;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.SharePublicAccountModel;
import com.dorravex.OAConnect.Util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.dorravex.OAConnect.Manager.parser.JsonFields.integer;
import static com.dorravex.OAConnect.Manager.parser.JsonFields.number;
import static com.dorravex.OAConnect.Manager.parser.JsonFields.str;

/** Public accounts: the D.publicAccount object with its D.menulist, and the shared-page message JSON. */
public class PublicAccountParser {

	private static PublicAccountParser instance;
	private final LoginConfig loginConfig;

	public PublicAccountParser(LoginConfig loginConfig) {
		this.loginConfig = loginConfig;
		// Each construction replaces the shared instance, so getInstance then returns this parser
		// and its login config.
		instance = this;
	}

	public static synchronized PublicAccountParser getInstance() {
		// Synchronized so that concurrent first calls through getInstance build a single parser.
		if (instance == null) instance = new PublicAccountParser(LoginConfigStore.loadLoginConfig());
		return instance;
	}

	/** A JID as sent, without the session id the server may embed (as ContactJsonParser strips it). */
	private String jid(String jid) {
		String session = loginConfig == null ? null : loginConfig.getSessionId();
		// Removes every occurrence of the session id, or returns the text unchanged when there is
		// no config or the session id is empty. parse passes it str output, which is never null.
		return StringUtil.isEmpty(session) ? jid : jid.replace(session, "");
	}

	public PublicAccountModel parse(JsonObject o, JsonArray menulist) {
		PublicAccountModel m = new PublicAccountModel();
		m.setaccount_accountid(str(o, "accountId"));
		m.setaccount_name(str(o, "name"));
		m.setaccount_headICO(str(o, "headIco"));
		m.setaccount_mainico(str(o, "mainIco"));
		m.setaccount_manager(str(o, "manager"));
		m.setaccount_contact(str(o, "contact"));
		m.setaccount_type(str(o, "type"));
		m.setaccount_intro(str(o, "intro"));
		m.setaccount_state(integer(o, "state", 0));
		m.setaccount_notes(str(o, "notes"));
		m.setaccount_isforce(str(o, "isForce", "0"));
		m.setaccount_JID(jid(str(o, "jid")));
		m.setaccount_isEnable(integer(o, "isEnable", 1));
		m.setaccount_createDate(number(o, "createDate", 0));
		m.setaccount_forceTime(number(o, "forceTime", 0));
		m.setaccount_mark(AccountMarkEnum.setAccountMark(integer(o, "mark", 0)));
		m.setaccount_adviseUrl(str(o, "adviseUrl"));
		m.setaccount_messageUrl(str(o, "messageUrl"));
		m.setAccount_serviceUrl(str(o, "serviceUrl"));
		m.setAccount_isService(integer(o, "isService", 0));
		m.setaccount_isHidden(str(o, "isHidden", "0"));
		m.setAccount_isCanFocus(str(o, "isCanFocus", "1"));
		// The menu array is kept as raw JSON text, or "" when null, not as parsed rows.
		m.setaccount_attachMenu(menulist == null ? "" : menulist.toString());
		// The pinyin comes from the name just set, so this line must stay after setaccount_name.
		m.setaccount_py(StringUtil.getPinyin(m.getaccount_name()));
		return m;
	}

	/** A shared web page as a chat message: {"type":"forwarding","data":{title, imgurl, url, content}}, drawn as a link card. */
	public String toJson(SharePublicAccountModel share) {
		JsonObject data = new JsonObject();
		data.addProperty("title", share.title);
		data.addProperty("imgurl", share.imgurl);
		data.addProperty("url", share.url);
		data.addProperty("content", share.content);
		JsonObject json = new JsonObject();
		json.addProperty("type", "forwarding");
		json.add("data", data);
		return json.toString();
	}
}
