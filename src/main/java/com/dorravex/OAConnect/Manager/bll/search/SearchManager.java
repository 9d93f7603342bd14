/*
 * Builds a flat list of SearchModel rows for a search screen, taken from contacts, chat rooms,
 * public accounts and message history. Each public search method resets resultList and
 * chatHeaderAdded, then calls private search helpers that append to that shared list in a fixed
 * order, so the call order sets the order of groups in the result. Contact, room and account
 * groups each start with a header row. The three message searches share one history header through
 * chatHeaderAdded and merge their hits into one row per conversation, which carries a match count.
 * An empty query, or one with special characters, gives an empty list.
 */
package com.dorravex.OAConnect.Manager.bll.search;

import android.text.TextUtils;

import com.dorravex.OAConnect.Manager.archive.ContactsCache;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Manager.chatroom.GroupChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Model.search.SearchModel;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索类
 * 
 */
public class SearchManager {
	/**
	 * Created on the first call to getInstance and reused after that.
	 */
	static SearchManager instance;
	/**
	 * The first message search that finds hits sets this, so the later ones skip a second history
	 * header; every public search clears it.
	 */
	boolean chatHeaderAdded = false;

	public static SearchManager getInstance() {
		if (instance == null) {
			instance = new SearchManager();
		}
		return instance;
	}

	/**
	 * Each search replaces this with a new list, so a list returned earlier is not changed by
	 * later searches.
	 */
	List<SearchModel> resultList = new ArrayList<SearchModel>();

	// 搜索
	public List<SearchModel> search(String search_value) {
		chatHeaderAdded = false;
		this.resultList = new ArrayList<SearchModel>();
		// search_value must not be null, because equals is called on it directly.
		if (!search_value.equals("") && !CommonUtils.containsSpecialChar(search_value)) {
			// true adds the contact header row; false leaves the phone lookup mode passed to
			// ContactsManager unset.
			searchContacts(search_value, true, false);
			searchRooms(search_value);
			searchPublicAccounts(search_value);
			searchChats(search_value);
			searchRoomChats(search_value);
			searchPublicChats(search_value);
		}
		return resultList;
	}

	// 搜索
	public List<SearchModel> searchChatsAndGroups(String search_value) {
		// Same checks as search, but covers only contacts (with header) and rooms.
		chatHeaderAdded = false;
		this.resultList = new ArrayList<SearchModel>();
		if (!search_value.equals("") && !CommonUtils.containsSpecialChar(search_value)) {
			searchContacts(search_value, true, false);
			searchRooms(search_value);
		}
		return resultList;
	}

	// 搜索
	public List<SearchModel> searchWithPhone(String search_value, boolean isPhoneALL) {
		// Contacts only, with no header row; isPhoneALL is passed through to
		// ContactsManager.search.
		chatHeaderAdded = false;
		this.resultList = new ArrayList<SearchModel>();
		if (!search_value.equals("") && !CommonUtils.containsSpecialChar(search_value)) {
			searchContacts(search_value, false, isPhoneALL);
		}
		return resultList;
	}


	private void searchRooms(String value) {
		// Each room row uses its topic as the title, its pinyin as the description and its room id
		// as the data id.
		List<ChatRoomModel> chatRoomList = ChatRoomDal.getInstance().search(value);
		if (chatRoomList != null && chatRoomList.size() > 0) {
			resultList.add(new SearchModel("群组", 1));
			for (ChatRoomModel room_model : chatRoomList) {
				SearchModel model = new SearchModel();
				model.setTitle(room_model.getroom_topic());
				model.setGroup(SearchGroupEnum.room.toString());
				model.setImagePath(room_model.getroom_headico());
				model.setDesc(room_model.getroom_pingyin());
				model.setDataID(room_model.getroom_roomid());
				resultList.add(model);
			}
		}
	}

	private void searchContacts(String value, boolean isGroupName, boolean isPhoneALL) {
		
		// The query is lowercased so it can be compared with the lowercased nickname and remark;
		// getFullSpell is compared as stored.
		value = value.toLowerCase();
		List<Contacts_Model> contactsList = ContactsManager.getInstance().search(value, isPhoneALL);
		if (contactsList != null && contactsList.size() > 0) {
			if (isGroupName)
				resultList.add(new SearchModel("好友", 1));
			for (Contacts_Model contacts_model : contactsList) {
				SearchModel model = new SearchModel();
				String nickName = contacts_model.getNickName().toLowerCase();
				String aliasName = contacts_model.getRemarkName().toLowerCase();
				
				AppLog.debug("SearchModel-nickName:"+nickName+";aliasName:"+aliasName+";Phone:"+contacts_model.getMobilePhone()+";Pinying:"+contacts_model.getFullSpell());
				// The title and content come from the first check that matches: full spell, then
				// both names, then remark only, then nickname only. Example: remark "Boss",
				// nickname "zhang", spell "zhangsan", query "zhang" gives title "Boss" and content
				// "zhang" with the nickname tip.
				if (contacts_model.getFullSpell().contains(value))
				{
					if (TextUtils.isEmpty(contacts_model.getRemarkName()))
					{
						model.setTitle(contacts_model.getNickName());
					}
					else
					{
						model.setTitle(contacts_model.getRemarkName());
						if (nickName.contains(value)){
							model.setContent(contacts_model.getNickName());
							model.setContent_tips("昵称：");
						}
					}
				}
				else if (nickName.contains(value) && aliasName.contains(value))
				{
					model.setTitle(contacts_model.getRemarkName());
					model.setContent("");
				}
				else if (aliasName.contains(value)) {
					model.setTitle(contacts_model.getRemarkName());
					if (nickName.contains(value)) {
						model.setContent(contacts_model.getNickName());
						model.setContent_tips("昵称：");
					}
				}
				else if (nickName.contains(value)) {
					model.setTitle(contacts_model.getRemarkName());
					// An empty remark falls back to the nickname as the title.
					if (model.getTitle().equals(""))
					{
						model.setTitle(contacts_model.getNickName());
					}
					else
					{
						model.setContent(contacts_model.getNickName());
						model.setContent_tips("昵称：");
					}
				}
				else {
					model.setContent("");
				}
				
				// When the content does not already show the query, the contact's isPublic is "1"
				// and the mobile number holds the query, the row shows the display name and the
				// phone number instead.
				if (model.getContent().indexOf(value) < 0 && contacts_model.getIsPublic().equals("1") && contacts_model.getMobilePhone().indexOf(value) >= 0) {
					model.setTitle(contacts_model.getContacts_showName());
					model.setContent(contacts_model.getMobilePhone());
					model.setContent_tips("手机号：");
				}
				// These fields are set on every contact row, whichever branch built its title.
				model.setGroup(SearchGroupEnum.user.toString());
				model.setImagePath(contacts_model.getHeadIcon());
				model.setDataID(contacts_model.getJid());
				model.setDesc(contacts_model.getFullSpell());
				resultList.add(model);
			}
		}
	}

	private void searchPublicAccounts(String value) {
		List<PublicAccountModel> publicAccountList = PublicAccountDAL.getInstance().searchByName(value);
		if (publicAccountList != null && publicAccountList.size() > 0) {
			resultList.add(new SearchModel("应用", 1));
			for (PublicAccountModel publicAccountModel : publicAccountList) {
				SearchModel model = new SearchModel();
				model.setTitle(publicAccountModel.getaccount_name());
				model.setGroup(SearchGroupEnum.publicAccount.toString());
				model.setImagePath(publicAccountModel.getaccount_headICO());
				model.setDataID(publicAccountModel.getaccount_accountid());
				// The description holds the account's order number as text; the service URL and
				// flag are also carried on the row.
				model.setDesc("" + publicAccountModel.getaccount_order());
				model.setContent(publicAccountModel.getaccount_intro());
				model.setServerURL(publicAccountModel.getAccount_serviceUrl());
				model.setIsServer(publicAccountModel.getAccount_isService());
				resultList.add(model);
			}
		}
	}

	private void searchChats(String value) {
		
		List<ChatMessage> ChatMessageList = ChatMessageManager.getInstance().searchMessages(value);
		
		// Keyed by the other party's id, so all hits from one conversation merge into one row.
		HashMap<String, SearchModel> chatMessageHashMap = new HashMap<String, SearchModel>();

		if (ChatMessageList != null && ChatMessageList.size() > 0) {
			if (!chatHeaderAdded)
			{
				resultList.add(new SearchModel("聊天记录", 1));
				chatHeaderAdded = true;
			}
			
			for (ChatMessage chatMessageModel : ChatMessageList) {
				SearchModel model = new SearchModel();
				
				String fromid = "";
				// When msg_source is "1" the key is msg_from, otherwise msg_to.
				if (chatMessageModel.getmsg_source().equals("1")) {
					fromid = chatMessageModel.getmsg_from();					
				} else {
					fromid = chatMessageModel.getmsg_to();
				}
				
				Contacts_Model contactsModel = ContactsCache.getInstance().getByJid(fromid);

				
				// Reusing the stored row lets Number count hits per conversation; three matching
				// messages with the same id give one row with Number 3.
				if (chatMessageHashMap.get(fromid) != null)
				{
					model = chatMessageHashMap.get(fromid); 
				}			

				// Messages whose id has no cached contact add no row and are not counted.
				if (contactsModel != null)
				{

					model.setTitle(contactsModel.getContacts_showName());
					model.setGroup(SearchGroupEnum.chat.toString());
					model.setImagePath(contactsModel.getHeadIcon());
					model.setDataID(fromid);
					model.setDesc("" + contactsModel.getFullSpell());
					model.setNumber(model.getNumber() + 1);
					
					//如果MsgID已经大于0了，就不需要再设置为此次的chatMessageModel.getmsg_id()
					if (model.getMsgID() <= 0)
					model.setMsgID(chatMessageModel.getmsg_id());
					chatMessageHashMap.put(fromid, model);
				}
			}
			

			// HashMap iteration gives conversation rows in no set order.
			for (String keyroomid : chatMessageHashMap.keySet()) {
				SearchModel app_other_model = new SearchModel();
				app_other_model = chatMessageHashMap.get(keyroomid);
				// The content becomes the hit count followed by a fixed suffix.
				app_other_model.setContent(app_other_model.getNumber()+"条相关聊天记录");
				resultList.add(app_other_model);
			}
		}
	}
	
	
	private void searchRoomChats(String value) 
	{

		List<ChatRoomMessage> ChatMessageList = GroupChatMessageManager.getInstance().searchMessages(value);
		
		HashMap<String, SearchModel> chatMessageHashMap = new HashMap<String, SearchModel>();

		if (ChatMessageList != null && ChatMessageList.size() > 0) {
			
			
			if (!chatHeaderAdded)
			{
				resultList.add(new SearchModel("聊天记录", 1));
				chatHeaderAdded = true;
			}
						
			for (ChatRoomMessage chatMessageModel : ChatMessageList) {
				SearchModel model = new SearchModel();
				// Group messages are keyed by room id; rooms that findByRoomId cannot find are
				// skipped.
				String fromid = chatMessageModel.getmsg_roomid();	
				ChatRoomModel roomModel = ChatRoomDal.getInstance().findByRoomId(fromid);
				
				if (chatMessageHashMap.get(fromid) != null)
				{
					model = chatMessageHashMap.get(fromid); 
				}
				

				if (roomModel != null)
				{
					model.setTitle(roomModel.getroom_topic());
					model.setGroup(SearchGroupEnum.groupchat.toString());
					model.setImagePath(roomModel.getroom_headico());
					model.setDataID(roomModel.getroom_roomid());
					model.setDesc("" + roomModel.getroom_pingyin());
					model.setNumber(model.getNumber() + 1);
					
					//如果MsgID已经大于0了，就不需要再设置为此次的chatMessageModel.getmsg_id()
					if (model.getMsgID() <= 0)
					model.setMsgID(chatMessageModel.getmsg_id());
					chatMessageHashMap.put(fromid, model);
				}
			}
			
			

			for (String keyroomid : chatMessageHashMap.keySet()) {
				SearchModel app_other_model = new SearchModel();
				app_other_model = chatMessageHashMap.get(keyroomid);
				app_other_model.setContent(app_other_model.getNumber()+"条相关聊天记录");
				resultList.add(app_other_model);
			}
		}
	}
	
	private void searchPublicChats(String value)
	{
		// Keyed by the from/to id like searchChats, but the row's data id is the account id, not
		// the key.
		List<PublicAccount_ChatMessage> ChatMessageList = PublicAccountChatMessageManager.getInstance().searchByContent(value);
		HashMap<String, SearchModel> chatMessageHashMap = new HashMap<String, SearchModel>();

		if (ChatMessageList != null && ChatMessageList.size() > 0) {
			
			if (!chatHeaderAdded)
			{
				resultList.add(new SearchModel("聊天记录", 1));
				chatHeaderAdded = true;
			}
						
			for (PublicAccount_ChatMessage chatMessageModel : ChatMessageList) {
				SearchModel model = new SearchModel();
				String fromid = "";
				if (chatMessageModel.getmsg_source().equals("1")) {
					fromid = chatMessageModel.getmsg_from();					
				} else {
					fromid = chatMessageModel.getmsg_to();
				}				
				// The account is looked up by the same jid used as the key; hits with no account
				// found are dropped.
				PublicAccountModel publicaccoutModel = PublicAccountDAL.getInstance().findByJid(fromid);
				if (chatMessageHashMap.get(fromid) != null)
				{
					model = chatMessageHashMap.get(fromid); 
				}
				if (publicaccoutModel != null)
				{
					model.setTitle(publicaccoutModel.getaccount_name());
					model.setGroup(SearchGroupEnum.publicAccountchat.toString());
					model.setImagePath(publicaccoutModel.getaccount_headICO());
					model.setDataID(publicaccoutModel.getaccount_accountid());
					model.setDesc("" + publicaccoutModel.getaccount_order());
					model.setNumber(model.getNumber() + 1);
					//如果MsgID已经大于0了，就不需要再设置为此次的chatMessageModel.getmsg_id()
					if (model.getMsgID() <= 0)
					model.setMsgID(chatMessageModel.getmsg_id());
					chatMessageHashMap.put(fromid, model);
				}
			}
			

			for (String keyroomid : chatMessageHashMap.keySet()) {
				SearchModel app_other_model = new SearchModel();
				app_other_model = chatMessageHashMap.get(keyroomid);
				app_other_model.setContent(app_other_model.getNumber()+"条相关聊天记录");
				resultList.add(app_other_model);
			}
		}
	}

}
