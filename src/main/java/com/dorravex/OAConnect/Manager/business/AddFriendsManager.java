/*
 * Turns server JSON about friend requests and contacts into local records. verifyFriends parses a
 * request list and stores it through AddFriendsDao with a read flag of 1. The two save methods
 * each parse one contact and hand it to ContactsManager. A contact saved without a jid is marked
 * joined ("1"), while one saved with a given jid is marked not joined ("0"). Every instance
 * captures the application-wide context from GlobalApplication when it is built.
 */
package com.dorravex.OAConnect.Manager.business;

import android.content.Context;

import com.dorravex.OAConnect.Manager.chatroom.AddFriendsDao;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.parser.AddFriendsJsonParser;
import com.dorravex.OAConnect.Manager.parser.ContactJsonParser;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Model.dbn_AddFriends_Model;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.AppLog;
import com.google.gson.JsonArray;

import java.util.List;

public class AddFriendsManager {
	private static AddFriendsManager instance = null;
	private final Context context;
	
	/**
	 * Lazily creates the shared instance on first call; the constructor is also public, so callers
	 * can still build separate instances.
	 */
	public static AddFriendsManager getInstance() {
		if (instance == null) {
			instance = new AddFriendsManager();
		}
		return instance;
	}
	
	public AddFriendsManager(){
		 this.context = GlobalApplication.globalContext;
	}
	
	/**
	 * 验证好友请求，返回成功或失败
	 * @param jsonArray
	 */
	public boolean verifyFriends(JsonArray jsonArray) {
		
		List<dbn_AddFriends_Model> modellist = AddFriendsJsonParser.getInstance().parseAddFriendsList(jsonArray);
		AppLog.info("verify-1-modellist-size:" + (modellist != null ? modellist.size() : 0));
		// Storage is left untouched and false returned when parsing yields null or an empty list;
		// otherwise the DAO's bulk insert result becomes the return value.
		if (modellist != null && modellist.size() > 0) {
			return AddFriendsDao.getInstance().insertAllWithReadFlag(modellist, 1);
		} else {
			return false;
		}
	}
	
	public void saveContact(String jsondata){
		
		ContactJsonParser contactjson_dal = new ContactJsonParser();
		
		try {
			AppLog.debug("AddFriendsManagerBLL-jsondata:"+jsondata);
			// A parse failure or an exception from saving is caught below and only printed, so
			// callers get no signal that nothing was stored.
			Contacts_Model model = contactjson_dal.parseContactResult(jsondata);
			
			if (model != null) {
				model.setIsJoined("1");
				ContactsManager.getInstance().saveContact(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void saveContactWithJid(String jsondata, String jid) {
		ContactJsonParser contactjson_dal = new ContactJsonParser();
        
		try {
			Contacts_Model model = contactjson_dal.parseContactResult(jsondata);
			// The jid passed by the caller replaces whatever jid the parsed contact carried.
			model.setJid(jid);
			AppLog.debug("AddFriendsManagerBLL-contacts_jid:"+jid);
			if (model != null) {
				model.setIsJoined("0");
				ContactsManager.getInstance().saveContact(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

}
