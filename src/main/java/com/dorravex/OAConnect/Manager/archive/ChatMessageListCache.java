/*
 * Keeps an in-memory map of chat list entries from ChatMessageListManager, keyed by a conversation
 * key built from each entry's parties and account type. The singleton loads all rows when it is
 * created. getModel reloads the whole table on a miss before giving up, so rows written to the
 * database elsewhere become visible here. addModel and removeModel change only the map, never the
 * database.
 */
package com.dorravex.OAConnect.Manager.archive;

import com.dorravex.OAConnect.Data.ChatAccountType;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Model.chat.ChatMessageList;
import com.dorravex.OAConnect.Util.AppLog;

import java.util.HashMap;
import java.util.List;

public class ChatMessageListCache {

	private static ChatMessageListCache instance=null;
	String tag="ChatMessageListCacheManager";
	private HashMap<String, ChatMessageList> models=null;
	static byte[] lock= new byte[0];
	private ChatMessageListCache()
	{
		models=new HashMap<String, ChatMessageList>();
		loadData();
	}
	public static synchronized ChatMessageListCache getInstance()
	{
		synchronized (lock) {
			if(instance==null)
			{
				instance=new ChatMessageListCache();
			}
			return instance;
		}
		
	}
	public void loadData()
	{  
		try{
			AppLog.info(tag+"-InitData-1");
			List<ChatMessageList> ChatModelList = ChatMessageListManager.getInstance().queryAll();
			// A null result leaves the current map untouched. Otherwise the map is rebuilt, and
			// when rows share a key only the last one is kept.
			if(ChatModelList!=null)
			{
				models.clear();
				for (ChatMessageList model : ChatModelList) {
					String key=buildKey(model);
					models.put(key, model);
				}
			}
		}catch (Exception ex) {
			// Query failures are only printed, and the map keeps whatever it held.
			ex.printStackTrace();
		}
    }
	public  synchronized ChatMessageList getModel(String key)
	{ 
		AppLog.info(tag+"-getModel-key="+key);
		ChatMessageList model = models.get(key);
		// A miss costs a full reload of all rows, and the result is still null if the database has
		// no matching row.
		if(model==null)
		{
			loadData();
			AppLog.info(tag+"-getModel-is null"+key);
			model=models.get(key);
		}
		else
			AppLog.info(tag+"-getModel-not null"+key);
		return model;
	}
	 public  synchronized void removeModel(String key)
	 {
		 boolean isContains=models.containsKey(key);
		 AppLog.info(tag+"-Delete-key="+key+";isContains="+isContains);
		 if(isContains)
			 models.remove(key);
	 }
	 public void clear() {
		 models.clear();
		}
	 public  void clearUnread(ChatMessageList model)
	 {
		 String key=buildKey(model);
		 if(models.containsKey(key))
		 {
			 models.get(key).setmsgList_UnReadCount(0);
		 }
	 }
	 public synchronized void addModel(ChatMessageList model)
	 {
		 String key=buildKey(model);
		 AppLog.info(tag+"-Add-key="+key+"-uncount:"+model.getmsgList_UnReadCount());
		 removeModel(key);
		 models.put(key, model);
	 }
	    //根据聊天类型 哪个JID 和群组ID与联系人JID 构建key 
		 public String buildKey(ChatMessageList offlineChatMessageModel)
		 {
			 String key="";
			 // This is the fallback key for account types not matched below:
			 // from|to|publicid|source.
			 key=offlineChatMessageModel.getmsgList_from()+"|"+offlineChatMessageModel.getmsgList_to()+"|"+offlineChatMessageModel.getmsgList_publicid()+"|"+offlineChatMessageModel.getmsgList_Source();
			 if(offlineChatMessageModel.getmsgList_account_type().equals(ChatAccountType.Chat.toString())) //个人对话
			 {
				 	// The order of from and to depends on the source flag, so both directions of a
				 	// one-to-one chat map to one key. From A to B with source "1" gives
				 	// "A|B|type", and from B to A with any other source also gives "A|B|type".
				 	if(offlineChatMessageModel.getmsgList_Source().equals("1"))
				 	{
				 		key=offlineChatMessageModel.getmsgList_from()+"|"+offlineChatMessageModel.getmsgList_to()+"|"+offlineChatMessageModel.getmsgList_account_type();
				 	}
				 	else
				 	{
				 		key=offlineChatMessageModel.getmsgList_to()+"|"+offlineChatMessageModel.getmsgList_from()+"|"+offlineChatMessageModel.getmsgList_account_type();
				 	}
			 }
			 else if(offlineChatMessageModel.getmsgList_account_type().equals(ChatAccountType.GroupChat.toString()))    //群聊天
			 {
				 // Group and public-account entries are keyed only by their public id and type;
				 // from and to are left out.
				 key=offlineChatMessageModel.getmsgList_publicid()+"|"+offlineChatMessageModel.getmsgList_account_type();
			 }
			 else if(offlineChatMessageModel.getmsgList_account_type().equals(ChatAccountType.PublicAccount.toString()))    //公众号
			 {
				 key=offlineChatMessageModel.getmsgList_publicid()+"|"+offlineChatMessageModel.getmsgList_account_type();
			 } 
			 return key;
		 }
}
