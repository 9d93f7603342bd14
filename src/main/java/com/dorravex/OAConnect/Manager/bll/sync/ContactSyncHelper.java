/*
 * Applies lists of contacts to add or delete, received as JSON, to local storage:
 * ContactJsonParser turns each array into Contacts_Model objects, and ContactsManager saves or
 * deletes them. Each method returns true only when parsing and storage finish without an
 * exception. On an exception it prints the stack trace and returns false. The shared instance
 * loads a LoginConfig into the public loginConfig field when it is built; the two methods shown do
 * not read it.
 */
package com.dorravex.OAConnect.Manager.bll.sync;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.parser.ContactJsonParser;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.google.gson.JsonArray;

import java.util.List;

/**
 * 联系人模块
 * 
 */
public class ContactSyncHelper {
	public LoginConfig loginConfig;
	static ContactSyncHelper instance;

	public static ContactSyncHelper getInstance() {
		if (instance == null) {
			instance = new ContactSyncHelper();
		}	
		return instance;
	}

	public ContactSyncHelper()
	{
		loginConfig=  LoginConfigStore.loadLoginConfig();
	}

	/***
	 * 增加联系人
	 */
	public boolean addUsers(JsonArray jsonArrayAddUserList) {
		boolean result = false;
		try {
			AppLogger.debug(this,"--------------addUserList----start----");

			ContactJsonParser parser = new ContactJsonParser();
			List<Contacts_Model> ModelList=parser.parseContactList(jsonArrayAddUserList);
			ContactsManager.getInstance().saveContacts(ModelList);

			AppLogger.debug(this,"--------------addUserList----end----");

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.debug(this,"--------------addUserList--------EX:"+e.toString()+"-------");
		}
		return result;
	}

	/**
	 * Unlike addUsers, a failure here is only printed to the stack trace, with no debug log entry.
	 */
	public boolean deleteUsers(JsonArray jsonArrayDelUserList){
		boolean result = false;
		try {
			ContactJsonParser parser = new ContactJsonParser();
			List<Contacts_Model> ModelList=parser.parseContactList(jsonArrayDelUserList);
			ContactsManager.getInstance().deleteContacts(ModelList);
			result = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

}
