/*
 * Batches incoming offline chat messages and writes them to the database in one flush. addMessage
 * turns each message into an insert statement for its message table. Through updateChatList it
 * also turns the message into one pending insert-or-update for its conversation row in
 * dbn_chat_messagelist, raising the unread count held in ChatMessageListCache. flush runs all
 * message inserts in one transaction and the conversation statements in a second, then broadcasts
 * a list-update event and empties both queues. The intended order is addMessage for each message
 * of a batch, then one flush.
 */
package com.dorravex.OAConnect.Manager.archive;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.GroupChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountChatMessageManager;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatMessageList;
import com.dorravex.OAConnect.Model.chat.ChatOfflineMessageCacheHashModel;
import com.dorravex.OAConnect.Model.chat.ChatOfflineMessageCacheModel;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.im.event.EventBroadcaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ChatOfflineMessageCache {
	private static ChatOfflineMessageCache instance=null;
	String tag="ChatOfflineMessageCacheManager";
	/**
	 * Guards the conversation-row bookkeeping in updateChatList.
	 */
	byte[] lock= new byte[1];
	private static Set<ChatOfflineMessageCacheModel> chatModels=null;
	private static Set<ChatOfflineMessageCacheModel> groupModels=null;
	private static Set<ChatOfflineMessageCacheModel> publicModels=null;
	/**
	 * Ids of every message passed to addMessage; clearAll empties this set, flush does not.
	 */
	private static Set<String> msgIds=null;
	/**
	 * Message insert statements in arrival order, with one entry per message.
	 */
	private List<String> insertSqls=null;
	/**
	 * Holds one pending statement per conversation key. A later message for the same conversation
	 * replaces the earlier statement, so only the latest one runs at flush.
	 */
	private HashMap<String, String> updateSqls=null;
	/**
	 * Unread count last worked out for each conversation key. It lets the count keep rising for
	 * conversations that have no cached row yet.
	 */
	private HashMap<String, Integer> unreadCounts=null;
	public ChatOfflineMessageCache()
	{
		chatModels=new LinkedHashSet<ChatOfflineMessageCacheModel>();
		groupModels=new LinkedHashSet<ChatOfflineMessageCacheModel>();
		publicModels=new LinkedHashSet<ChatOfflineMessageCacheModel>();
		msgIds=new HashSet<String>();
		insertSqls=new ArrayList<>();
		updateSqls=new HashMap<>();
		unreadCounts=new HashMap<>();
	}
	/**
	 * Synchronized on the class, so concurrent first calls through this method create a single
	 * instance.
	 */
	public static synchronized ChatOfflineMessageCache getInstance()
	{
			if(instance==null)
			{
				instance=new ChatOfflineMessageCache();
			}
			return instance;
	}
	public void clearAll()
	{
		if(msgIds!=null)
			msgIds.clear();
		if(chatModels!=null)
			chatModels.clear();
		if(groupModels!=null)
			groupModels.clear();
		if(publicModels!=null)
			publicModels.clear();
	}
	public synchronized void addMessage(ChatOfflineMessageCacheModel model)
	{
			// The id stays empty if the source string matches none of the three cases, and the
			// empty id is still added to msgIds.
			String msgid="";
			ChatOfflineMessageCacheHashModel offlineHashModel=new ChatOfflineMessageCacheHashModel();
			offlineHashModel.setContent(model.getContent());
			offlineHashModel.setFromJID(model.getFromJID());
			offlineHashModel.setMsgSource(model.getMsgSource());
			offlineHashModel.setMsgType(model.getMsgType());
			offlineHashModel.setObject(model.getObject());
			offlineHashModel.setRoomID(model.getRoomID());
			offlineHashModel.setToJID(model.getToJID());
			
			// The source string decides the concrete type of getObject, and a mismatch throws
			// ClassCastException at the cast below.
			if(model.getMsgSource().equals("NewChat"))
			{
				ChatMessage chatModel=(ChatMessage)model.getObject();
				insertSqls.add(buildChatInsertSql(chatModel));
				msgid=chatModel.getmsg_msgid();
				// The conversation row is derived from the message and passed on, so its unread
				// count and pending list statement get updated.
				ChatMessageList offlineChatMessageModel=ChatMessageManager.getInstance().toChatMessageList(chatModel);
				updateChatList(offlineChatMessageModel);
				AppLogger.info("//////fromL:"+offlineHashModel.getFromJID()+";to:"+offlineHashModel.getToJID()+";Count:"+offlineChatMessageModel.getmsgList_UnReadCount());
			}
			
			if(model.getMsgSource().equals("NewGroupChat"))
			{
				ChatRoomMessage chatModel=(ChatRoomMessage)model.getObject();
				insertSqls.add(buildGroupInsertSql(chatModel));
				msgid=chatModel.getmsg_msgid();
				ChatMessageList offlineChatMessageModel= GroupChatMessageManager.getInstance().toChatMessageList(chatModel);
				updateChatList(offlineChatMessageModel);
			}
			if(model.getMsgSource().equals("NewPublicChat"))
			{
				PublicAccount_ChatMessage chatModel=(PublicAccount_ChatMessage)model.getObject();
				insertSqls.add(buildPublicInsertSql(chatModel));
				msgid=chatModel.getmsg_msgid();
				ChatMessageList offlineChatMessageModel=PublicAccountChatMessageManager.getInstance().toChatMessageList(chatModel);
				updateChatList(offlineChatMessageModel);
				AppLogger.info("//////fromL:"+offlineHashModel.getFromJID()+";to:"+offlineHashModel.getToJID()+";publicID:"+offlineHashModel.getRoomID()+";Count:"+offlineChatMessageModel.getmsgList_UnReadCount());
			}
			msgIds.add(msgid);
	}
	public synchronized void flush()
	{
		// The first transaction runs every queued message insert in arrival order. Each statement
		// has its own try block, so a failing insert is printed and the loop moves on to the next
		// one.
		DatabaseManager.getInstance().runInTransaction(new DatabaseManager.TransactionCallback() {
			@Override
            public void execute(SQLiteDatabase db) {
				for(int i=0;i<insertSqls.size();i++)
	    		{
					try{
							onFlushStep();
							if(StringUtil.isNotEmpty((Object) insertSqls.get(i)))
								db.execSQL(insertSqls.get(i));
					}catch (Exception e) {
							e.printStackTrace();
					}
	    		}
			}
		});
		// The second transaction runs the single pending conversation statement per key, after all
		// the inserts.
		DatabaseManager.getInstance().runInTransaction(new DatabaseManager.TransactionCallback() {
			@Override
            public void execute(SQLiteDatabase db) {
            	Iterator<String> it = updateSqls.keySet().iterator();  
            	while (it.hasNext())
            	{  
            	   try{
            			String key = it.next(); 
            			AppLog.info("offline_list_SQL-key:"+key);
            			AppLog.info("offline_list_SQL-value:"+ updateSqls.get(key));
            			if(StringUtil.isNotEmpty((Object) updateSqls.get(key)))
            				 db.execSQL(updateSqls.get(key));
            		}catch (Exception e) {
    					e.printStackTrace();
    				}
                } 
        	}
		});
		// Listeners are notified after both transactions. The queues are then emptied so the next
		// batch starts fresh; unreadCounts and msgIds are not cleared here.
		EventBroadcaster.sendChatMessageListUpdateEvent();
		updateSqls.clear();
		insertSqls.clear();
	}
	/**
	 * Works out the unread count for one new message's conversation and stores the SQL that will
	 * write that conversation row at flush. If ChatMessageListCache holds the row (it reloads from
	 * the database on a miss), the count is the cached count plus one, the cached model is updated
	 * to match, and an update by msgList_id is queued. Otherwise a replace-into statement is
	 * queued with a count of 1, or one more than the count queued earlier in this batch for the
	 * same key.
	 */
	private synchronized void updateChatList(ChatMessageList offlineChatMessageModel)
	{
		synchronized (lock) { //消息列表
			String key="";
			ChatMessageList chatmsglistmodel=null;
			key=ChatMessageListCache.getInstance().buildKey(offlineChatMessageModel);
			// The key is stored on the model so that buildChatListInsertSql writes it to
			// msgList_key.
			offlineChatMessageModel.setmsgList_Key(key);
			chatmsglistmodel = ChatMessageListCache.getInstance().getModel(key);
			int unCount=1;
			String strSQL="";
			AppLog.info(tag+"--setChatListMsg---msgContent:"+offlineChatMessageModel.getmsgList_content());
			if(chatmsglistmodel!=null)
			{
				
				unCount=chatmsglistmodel.getmsgList_UnReadCount();
				AppLog.error(tag+"---chatmsglistmodel:1-1"+"-uncount:"+chatmsglistmodel.getmsgList_UnReadCount());
				unCount=unCount+1;
				
				offlineChatMessageModel.setmsgList_UnReadCount(unCount);
				chatmsglistmodel.setmsgList_UnReadCount(unCount);
				// Copying the cached id makes the update statement target the existing row.
				offlineChatMessageModel.setmsgList_id(chatmsglistmodel.getmsgList_id());
				AppLog.error(tag+"---chatmsglistmodel:1-2"+"-uncount:"+chatmsglistmodel.getmsgList_UnReadCount());
				ChatMessageListCache.getInstance().addModel(chatmsglistmodel);
				strSQL=buildChatListUpdateSql(offlineChatMessageModel);
			}
			else
			{
				AppLog.error(tag+"---setChatListMsg-chatmsglistmodel = null");
				// Example: two messages arrive before flush for a conversation with no row. The
				// first queues count 1. The second finds the key in updateSqls, reads 1 from
				// unreadCounts, and queues a replace with count 2 that overwrites the first
				// statement.
				if(updateSqls.containsKey(key))
					unCount=unreadCounts.get(key)+1;
				offlineChatMessageModel.setmsgList_UnReadCount(unCount);
				AppLog.error(tag+"---chatmsglistmodel:3"+"-uncount:"+offlineChatMessageModel.getmsgList_UnReadCount());
				strSQL=buildChatListInsertSql(offlineChatMessageModel);
			}
			// The count is recorded in both branches, so the next message for this key in the same
			// batch can build on it.
			unreadCounts.put(key, unCount);
			if(!TextUtils.isEmpty(strSQL))
				updateSqls.put(key, strSQL);
			if(updateSqls.containsKey(key))
			{
				AppLog.info(tag+"---setChatListMsg-"+key+";unCount="+offlineChatMessageModel.getmsgList_UnReadCount());
				AppLog.error(tag+"---setChatListMsg-"+"sql:"+updateSqls.get(key));
			}
			else
			{
				AppLog.info(tag+"---setChatListMsg-"+key+";unCount="+offlineChatMessageModel.getmsgList_UnReadCount());
				AppLog.error(tag+"----setChatListMsg-sql:"+updateSqls.get(key));
			}
		}
	
	}
	
	// Called before each cached insert is executed during flush; does nothing by default.
	public void onFlushStep() {
		
	}
	private static String sqlText(Object value)
	{
		// Doubles every single quote so the value can sit inside a quoted SQL literal. A null
		// value becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}
	private String buildChatInsertSql(ChatMessage model)
	{
        // Text columns are quoted through sqlText and the content through StringUtil.escapeSql.
        // msg_datetime and msg_state are written unquoted as numbers.
        String strSQL="insert  INTO  dbn_chat_message"+
        "(msg_msgid,msg_content,msg_url,msg_from,msg_to,msg_property,msg_isRead,msg_datetime,msg_source,msg_path,msg_state,msg_body,msg_size,msg_gifpath,msg_msgtype,msg_type) " +
        "VALUES ('"+sqlText(model.getmsg_msgid())+"','"+StringUtil.escapeSql(model.getmsg_content())+"','"+sqlText(model.getmsg_url())+"','"+sqlText(model.getmsg_from())+"','"+sqlText(model.getmsg_to())+"','"+sqlText(model.getmsg_property())+"','"+sqlText(model.getmsg_isRead())+"',"
        +model.getmsg_datetime()+",'"+sqlText(model.getmsg_source())+"','"+sqlText(model.getmsg_path())+"',"+model.getmsg_state()+",'"+sqlText(model.getmsg_body())+"','"+sqlText(model.getmsg_size())+"','"+sqlText(model.getmsg_gifPath())+"','"+sqlText(model.getmsg_msgtype().getName())+"','"+sqlText(model.getmsg_type())+"');";
		return strSQL;
	}
	private String buildGroupInsertSql(ChatRoomMessage model)
	{
		// Same pattern for group messages; the content goes to the msg_conten column.
		String strSQL="insert  INTO  dbn_groupchat_message"+
        "(msg_conten,msg_msgid,msg_from,msg_to,msg_url,msg_isRead,msg_msgtype,msg_roomid,msg_datetime,msg_source,msg_property,msg_path,msg_state,msg_type,msg_body,msg_topic,msg_size,msg_gifpath,msg_toJID,msg_fromJID,msg_fromName,msg_fromIcon) " +
        "VALUES ('"+StringUtil.escapeSql(model.getmsg_content())+"','"+sqlText(model.getmsg_msgid())+"','"+sqlText(model.getmsg_from())+"','"+sqlText(model.getmsg_to())+"','"+sqlText(model.getmsg_url())+"','"+sqlText(model.getmsg_isRead())+"','"+sqlText(model.getmsg_msgtype().getName())+"','"+sqlText(model.getmsg_roomid())+"',"
        +model.getmsg_datetime()+",'"+sqlText(model.getmsg_source())+"','"+sqlText(model.getmsg_property())+"','"+sqlText(model.getmsg_path())+"',"+model.getmsg_state()+",'"+sqlText(model.getmsg_type())+"','"+sqlText(model.getmsg_body())+"','"+sqlText(model.getmsg_topic())+"','"+sqlText(model.getmsg_size())+"','"+sqlText(model.getmsg_gifPath())+"','"+sqlText(model.getmsg_toJID())+"','"+sqlText(model.getmsg_fromJID())+"','"+sqlText(model.getmsg_fromName())+"','"+sqlText(model.getmsg_fromIcon())+"');";
		return strSQL;
	}
	
	private String buildPublicInsertSql(PublicAccount_ChatMessage model)
	{
		// Public-account variant, with the account id stored in msg_publicid.
		String strSQL="insert  INTO  dbn_PublicAccount_chat_message"+
        "(msg_msgid,msg_content,msg_url,msg_from,msg_to,msg_property,msg_isRead,msg_datetime,msg_source,msg_path,msg_state,msg_body,msg_msgtype,msg_size,msg_gifpath,msg_publicid) VALUES ('"+sqlText(model.getmsg_msgid())+"','"+StringUtil.escapeSql(model.getmsg_content())+"','"+sqlText(model.getmsg_url())+"','"+sqlText(model.getmsg_from())+"','"+sqlText(model.getmsg_to())+"','"+sqlText(model.getmsg_property())+"','"+sqlText(model.getmsg_isRead())+"',"
        +model.getmsg_datetime()+",'"+sqlText(model.getmsg_source())+"','"+sqlText(model.getmsg_path())+"',"+model.getmsg_state()+",'"+sqlText(model.getmsg_body())+"','"+sqlText(model.getmsg_msgtype().getName())+"','"+sqlText(model.getmsg_size())+"','"+sqlText(model.getmsg_gifPath())+"','"+sqlText(model.getmsg_publicid())+"');";
		return strSQL;
	}
	private  String buildChatListInsertSql(ChatMessageList model)
	{
		// In SQLite, replace into deletes any row that conflicts on a unique or primary key and
		// then inserts, instead of failing.
		String strSQL=" replace  INTO  dbn_chat_messagelist"+
        "(msg_msgid,msgList_content,msgList_account_type,msgList_from,msgList_to,msgList_UnReadCount,msgList_msgType,msgList_publicid,msgList_datetime,msgList_Source,msgList_top,msgList_state,msgList_type,msgList_property,msgList_key) values('"+sqlText(model.getmsg_msgid())+"','"+StringUtil.escapeSql(model.getmsgList_content())+"','"+sqlText(model.getmsgList_account_type())+"','"+sqlText(model.getmsgList_from())+"','"+sqlText(model.getmsgList_to())+"',"+model.getmsgList_UnReadCount()+",'"+sqlText(model.getmsgList_msgType())+"','"+sqlText(model.getmsgList_publicid())+"',"
        +model.getmsgList_datetime()+",'"+sqlText(model.getmsgList_Source())+"',"+model.getmsgList_top()+","+model.getmsgList_state()+",'"+sqlText(model.getmsgList_type())+"','"+sqlText(model.getmsgList_property())+"','"+sqlText(model.getmsgList_Key())+"')";
		return strSQL;
	}
	private  String buildChatListUpdateSql(ChatMessageList model)
	{
		// Rewrites every column of the conversation row whose msgList_id matches; msgList_id is
		// placed unquoted in the where clause.
		String strSQL=" update  dbn_chat_messagelist set msg_msgid='"+sqlText(model.getmsg_msgid())+"',msgList_content='"+StringUtil.escapeSql(model.getmsgList_content())+"',msgList_account_type='"+sqlText(model.getmsgList_account_type())+"',msgList_from='"+sqlText(model.getmsgList_from())+"',msgList_to='"+sqlText(model.getmsgList_to())+"',msgList_UnReadCount='"+sqlText(model.getmsgList_UnReadCount())+"',msgList_msgType='"+sqlText(model.getmsgList_msgType())+"',msgList_publicid='"+sqlText(model.getmsgList_publicid())+"',msgList_datetime="
        +model.getmsgList_datetime()+",msgList_Source='"+sqlText(model.getmsgList_Source())+"',msgList_top="+model.getmsgList_top()+",msgList_state="+model.getmsgList_state()
        +",msgList_property='"+sqlText(model.getmsgList_property())+"',msgList_key='"+sqlText(model.getmsgList_Key())+"',msgList_type='"+sqlText(model.getmsgList_type())+"' where msgList_id="+model.getmsgList_id();
		return strSQL;
	}

}
