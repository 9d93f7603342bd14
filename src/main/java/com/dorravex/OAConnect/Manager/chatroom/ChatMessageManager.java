/*
 * Stores one-to-one chat messages in the dbn_chat_message table, reads them back, and keeps the
 * matching chat list entry held by ChatMessageListManager in step with every write. Saving fills
 * in msg_source, inserts the row, then builds a ChatMessageList entry from the message and pushes
 * it with the unread count taken from the cached entry. Deletes first read a message to learn the
 * two accounts, remove rows, and then rebuild or drop the entry from whatever rows remain. Every
 * read goes through DatabaseManager with a RowMapper that turns each cursor row into a model
 * through fromCursor, which mirrors the column set written by toContentValues. A conversation is
 * matched in both directions by binding the two accounts twice, once in each order.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.ChatAccountType;
import com.dorravex.OAConnect.Data.ImagePathSource;
import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatMessageList;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for chat messages, reached through one lazily created shared instance; the save,
 * refresh and state-update methods are synchronized on that instance.
 */
public class ChatMessageManager extends BaseDal {
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	static private ChatMessageManager instance = null;

	public ChatMessageManager() {
		super("dbn_chat_message");
	}

	public static ChatMessageManager getInstance() {
		if (instance == null)
			instance = new ChatMessageManager();
		return instance;
	}

	/**
	 * Returns the insert result, or -1 without touching the database when msg_from is null; the
	 * chat list is refreshed only when the insert result is positive.
	 */
	public synchronized long saveMessage(ChatMessage model) {
		long result;
		ContentValues values = new ContentValues();
		if (model.getmsg_from() != null) {
			// Marks direction by comparing the sender with the current user: if getUsername()
			// returns "u1", a message from "u1" gets "0" and one from anyone else gets "1".
			// toChatMessageList and the path lookups below depend on this value.
			if (model.getmsg_from().equals(getUsername())) {
				model.setmsg_source("0");
			} else {
				model.setmsg_source("1");
			}
			values = toContentValues(model);

			result = DatabaseManager.getInstance().insert("dbn_chat_message", values);
			if (result > 0) {
				// The entry built from the message has no unread count of its own, so the count is
				// copied from the cached entry for the same key before the update replaces it.
				ChatMessageList chatMsgListModel = toChatMessageList(model);
				// 需要更新ChatList 页面部分字段，这边需要获取缓存，获取之前的未读消息数目
				ChatMessageList chatMsgListCachModel = ChatMessageListManager
						.getInstance().getCachedList(
								ChatMessageListManager.getInstance().getKey(
										chatMsgListModel));
				if (chatMsgListCachModel != null) {
					chatMsgListModel.setmsgList_UnReadCount(chatMsgListCachModel
							.getmsgList_UnReadCount());
				}
				refreshChatList(chatMsgListModel);
			}
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * Same steps as saveMessage, except that the chat list update is forwarded with isRef set to
	 * false.
	 */
	public synchronized long saveMessageWithoutRefresh(ChatMessage model) {
		long result;
		ContentValues values = new ContentValues();
		if (model.getmsg_from() != null) {
			if (model.getmsg_from().equals(getUsername())) {
				model.setmsg_source("0");
			} else {
				model.setmsg_source("1");
			}
			values = toContentValues(model);

			result = DatabaseManager.getInstance().insert("dbn_chat_message", values);
			if (result > 0) {
				ChatMessageList chatMsgListModel = toChatMessageList(model);
				// 需要更新ChatList 页面部分字段，这边需要获取缓存，获取之前的未读消息数目
				ChatMessageList chatMsgListCachModel = ChatMessageListManager
						.getInstance().getCachedList(
								ChatMessageListManager.getInstance().getKey(
										chatMsgListModel));
				if (chatMsgListCachModel != null) {
					chatMsgListModel.setmsgList_UnReadCount(chatMsgListCachModel
							.getmsgList_UnReadCount());
				}
				refreshChatList(chatMsgListModel, false);
			}
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * Expects msg_source and msg_msgtype to be set already, as the two save methods ensure; a null
	 * in either throws here. The entry is always tagged as a Chat account with an empty public id,
	 * top set to 1 and type "msg".
	 */
	public ChatMessageList toChatMessageList(ChatMessage model) {
		ChatMessageList chatMsgList = new ChatMessageList();
		chatMsgList.setmsg_msgid(model.getmsg_msgid());
		chatMsgList.setmsgList_content(model.getmsg_content());
		chatMsgList.setmsgList_property(model.getmsg_property());
		chatMsgList.setmsgList_account_type(ChatAccountType.Chat.toString());
		chatMsgList.setmsgList_from(model.getmsg_from());
		chatMsgList.setmsgList_to(model.getmsg_to());
		chatMsgList.setmsgList_msgType(model.getmsg_msgtype().getName());
		chatMsgList.setmsgList_publicid("");
		chatMsgList.setmsgList_datetime(model.getmsg_datetime());
		chatMsgList.setmsgList_Source(model.getmsg_source());
		chatMsgList.setmsgList_top(1);
		chatMsgList.setmsgList_type("msg");
		// Only outgoing messages (source "0") pass their send state on to the list entry; incoming
		// messages always show state 0.
		if (model.getmsg_source().equals("0")) {
			chatMsgList.setmsgList_state(model.getmsg_state());
		} else {
			chatMsgList.setmsgList_state(0);
		}
		return chatMsgList;
	}

	public synchronized void refreshChatList(ChatMessageList chatMsgList) {
		ChatMessageListManager.getInstance().updateChatList(chatMsgList);
	}

	/**
	 * Identical to the one-argument overload except that isRef is handed on to
	 * ChatMessageListManager unchanged.
	 */
	public synchronized void refreshChatList(ChatMessageList chatMsgList,
			boolean isRef) {
		ChatMessageListManager.getInstance().updateChatList(chatMsgList, isRef);
	}

	/**
	 * Thin alias that forwards to updateReadState.
	 */
	public int updateMsgIsRead(String msg_msgid, int msg_isRead) {
		return updateReadState(msg_msgid, msg_isRead);
	}

	/**
	 * Thin alias that forwards to updateState.
	 */
	public int updateMsgState(String msg_msgid, int msg_state) {
		return updateState(msg_msgid, msg_state);
	}

	/* 更新阅读状态 */
	public int updateReadState(String msg_msgid, int msg_isRead) {
		ContentValues initialValues = new ContentValues();
		// Returns 1 when at least one row with this msg_msgid was updated and -1 otherwise, not
		// the number of rows changed.
		int RowIndex = -1;
		initialValues.put("msg_isRead", msg_isRead);
		if (DatabaseManager.getInstance().update("dbn_chat_message", initialValues,
				"msg_msgid=?", new String[] { msg_msgid + "" }) > 0)
			RowIndex = 1;
		return RowIndex;
	}

	/* 更新状态 */
	public synchronized int updateState(String msg_msgid, int msg_state) {
		ContentValues initialValues = new ContentValues();
		try {
			int RowIndex = -1;
			try {
				initialValues.put("msg_state", msg_state);
				if (DatabaseManager.getInstance().update("dbn_chat_message",
						initialValues, "msg_msgid=?", new String[] { msg_msgid + "" }) > 0) {
					// RowIndex is set before the chat list call, so if that call throws, the
					// exception is printed and 1 is still returned; a failure in the database
					// update itself returns -1.
					RowIndex = 1;
					ChatMessageListManager.getInstance().updateMessageState(
							msg_msgid, msg_state);
				}
			} catch (Exception ext) {
				ext.printStackTrace();
			}
			return RowIndex;
		} finally {
		}
	}

	/* 重置message 发送状态 */
	public int resetSendingState() {
		ContentValues initialValues = new ContentValues();
		int RowIndex = -1;
		// Applies to every row whose msg_state is '2' in all conversations, setting it to '1';
		// returns 1 if any row changed and -1 otherwise.
		initialValues.put("msg_state", "1");
		if (DatabaseManager.getInstance().update("dbn_chat_message", initialValues,
				"msg_state='2'", null) > 0)
			RowIndex = 1;
		return RowIndex;
	}

	/* 更新url */
	public int updateUrl(String msg_msgid, String msg_url) {
		ContentValues initialValues = new ContentValues();
		int RowIndex = -1;
		initialValues.put("msg_url", msg_url);
		if (DatabaseManager.getInstance().update("dbn_chat_message", initialValues,
				"msg_msgid=?", new String[] { msg_msgid + "" }) > 0)
			RowIndex = 1;
		return RowIndex;
	}

	/* 更新path */
	public int updatePath(String msg_msgid, String filePath) {
		ContentValues initialValues = new ContentValues();
		int RowIndex = -1;
		initialValues.put("msg_path", filePath);
		if (DatabaseManager.getInstance().update("dbn_chat_message", initialValues,
				"msg_msgid=?", new String[] { msg_msgid + "" }) > 0)
			RowIndex = 1;
		return RowIndex;
	}

	/* 删除message */
	public void deleteMessage(String msg_msgId) {
		try {
			ChatMessage msg_model = null;
			// The message is read before deletion because its from and to values are needed
			// afterwards to fix the chat list; if no row matches, nothing is deleted. Any
			// exception is printed and swallowed.
			msg_model = getMessageByMsgId(msg_msgId);
			if (msg_model != null) {
				DatabaseManager.getInstance().delete("dbn_chat_message", "msg_msgid",
						msg_msgId);
				updateChatListAfterDelete(msg_model);
			}
		} catch (Exception ext) {
			ext.printStackTrace();
		}
	}

	/* 删除会话 */
	public int deleteConversation(String fromUser, String toUser) {
		// Returns the number of rows deleted; 0 when fromUser is empty or the conversation has no
		// messages.
		int i = 0;
		if (!StringUtil.isEmpty((Object) fromUser)) {
			ChatMessage msg_model = null;
			// 获取最新的一条Message
			msg_model = getLatestMessage(fromUser, toUser);
			if (msg_model != null) {
				i = DatabaseManager.getInstance().delete(
						"dbn_chat_message",
						"(msg_from=? and msg_to=? )or (msg_to=? and msg_from=?) ",
						new String[] { fromUser + "", toUser + "",
								fromUser + "", toUser + "" });
				try {
					// This runs after the delete above, so the count and latest message it reads
					// no longer include this conversation's rows.
					updateChatListAfterDelete(msg_model);
				} catch (Exception ext) {
					ext.printStackTrace();
				}
			}
		}
		return i;
	}

	/* 更新chatList */
	private void updateChatListAfterDelete(ChatMessage msg_model) {
		try {
			if (msg_model != null && msg_model.getmsg_from() != null
					&& msg_model.getmsg_to() != null) {
				ChatMessageList model = new ChatMessageList();
				model.setmsgList_from(msg_model.getmsg_from());
				model.setmsgList_to(msg_model.getmsg_to());
				model.setmsgList_account_type(ChatAccountType.Chat.toString());
				// The count query matches both directions, so passing to and from in reverse order
				// gives the same result.
				if (getMessageCount(msg_model.getmsg_to(),
						msg_model.getmsg_from()) <= 0) {
					model.setmsgList_content("");
					ChatMessageListManager.getInstance()
							.deleteChatList(model);
				} else {
					// 更新最近的消息,时间
					ChatMessage chatmodel = getLatestMessageByMsgId(
							msg_model.getmsg_from(), msg_model.getmsg_to());
					if (chatmodel != null) {
						model = toChatMessageList(chatmodel);
						ChatMessageListManager.getInstance().updateChatList(
								model);
					} else {
						model.setmsgList_content("");
						ChatMessageListManager.getInstance().deleteChatList(
								model);
					}
				}
			}
		} catch (Exception ext) {
			ext.printStackTrace();
		}

	}

	/**
	 * msg_id is not written here, while fromCursor reads it back from the table. The message type
	 * is stored by its getName value, which fromCursor turns back into an enum through getEnum.
	 */
	private ContentValues toContentValues(ChatMessage model) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("msg_msgid", model.getmsg_msgid());
		initialValues.put("msg_content", model.getmsg_content());
		initialValues.put("msg_url", model.getmsg_url());
		// Both account columns are normalized before storage; the queries below bind account names
		// as given.
		initialValues.put("msg_from", StringUtil.normalizeAccount(model.getmsg_from()));
		initialValues.put("msg_to", StringUtil.normalizeAccount(model.getmsg_to()));
		initialValues.put("msg_property", model.getmsg_property());
		initialValues.put("msg_isRead", model.getmsg_isRead());
		initialValues.put("msg_datetime", model.getmsg_datetime());
		initialValues.put("msg_source", model.getmsg_source());
		initialValues.put("msg_path", model.getmsg_path());
		initialValues.put("msg_state", model.getmsg_state());
		initialValues.put("msg_body", model.getmsg_body());
		initialValues.put("msg_msgtype", model.getmsg_msgtype().getName());
		initialValues.put("msg_type", model.getmsg_type());
		initialValues.put("msg_size", model.getmsg_size());
		initialValues.put("msg_gifpath", model.getmsg_gifPath());
		initialValues.put("msg_ratio", model.getMsg_videoRatio());
		return initialValues;
	}

	/* 获得消息列表 */
	public List<ChatMessage> getMessagesDesc(String toUser, String fromUser,
			int fromIndex, int pageSize) {
		List<ChatMessage> list;
		if (StringUtil.isEmpty((Object) fromUser)) {
			list = null;
		} else {
			list = new ArrayList<ChatMessage>();
			list = DatabaseManager
					.getInstance()
					.queryList(
							new DatabaseManager.RowMapper<ChatMessage>() {

								@Override
								public ChatMessage mapRow(Cursor cursor) {
									return fromCursor(cursor);
								}
							},
							"select * from dbn_chat_message where (msg_from=? and msg_to=? )or (msg_to=? and msg_from=?) order by cast(msg_datetime as long) desc limit ? , ? ",
							new String[] { fromUser + "", toUser + "",
									fromUser + "", toUser + "", fromIndex + "",
									pageSize + "" });
			// Reversing the newest-first page gives oldest-first order within the page.
			Collections.reverse(list);
		}
		return list;
	}

	/**
	 * Same paging as getMessagesDesc, but counted from the oldest message, and the page is
	 * returned in that order without reversal.
	 */
	public List<ChatMessage> getMessagesAsc(String toUser, String fromUser,
			int fromIndex, int pageSize) {
		List<ChatMessage> list;
		if (StringUtil.isEmpty((Object) fromUser)) {
			list = null;
		} else {
			list = new ArrayList<ChatMessage>();
			list = DatabaseManager
					.getInstance()
					.queryList(
							new DatabaseManager.RowMapper<ChatMessage>() {

								@Override
								public ChatMessage mapRow(Cursor cursor) {
									return fromCursor(cursor);
								}
							},
							"select * from dbn_chat_message where (msg_from=? and msg_to=? )or (msg_to=? and msg_from=?) order by cast(msg_datetime as long) asc limit ? , ? ",
							new String[] { fromUser + "", toUser + "",
									fromUser + "", toUser + "", fromIndex + "",
									pageSize + "" });
		}
		return list;
	}

	/**
	 * Returns every message of the conversation with msg_id at or above msg_id; the query has no
	 * order by clause.
	 */
	public List<ChatMessage> getMessagesFromId(String toUser, String fromUser,
			int msg_id) {
		List<ChatMessage> list;
		if (StringUtil.isEmpty((Object) fromUser)) {
			list = null;
		} else {
			list = new ArrayList<ChatMessage>();
			list = DatabaseManager
					.getInstance()
					.queryList(
							new DatabaseManager.RowMapper<ChatMessage>() {

								@Override
								public ChatMessage mapRow(Cursor cursor) {
									return fromCursor(cursor);
								}
							},
							"select * from dbn_chat_message where ((msg_from=? and msg_to=? ) or (msg_to=? and msg_from=?)) and msg_id>=?",
							new String[] { fromUser + "", toUser + "",
									fromUser + "", toUser + "", msg_id + "" });
		}
		return list;
	}
	
	/**
	 * Pages backward from maxID inclusive by msg_id: with maxID 100, fromIndex 0 and pageSize 10
	 * it reads ids 100 down to the tenth one below, then reverses them into ascending order.
	 */
	public List<ChatMessage> getMessagesBeforeId(String toUser, String fromUser,
			int fromIndex, int pageSize, int maxID) {
		List<ChatMessage> list;
		if (StringUtil.isEmpty((Object) fromUser)) {
			list = null;
		} else {
			list = new ArrayList<ChatMessage>();
			list = DatabaseManager
					.getInstance()
					.queryList(
							new DatabaseManager.RowMapper<ChatMessage>() {

								@Override
								public ChatMessage mapRow(Cursor cursor) {
									return fromCursor(cursor);
								}
							},
							"select * from dbn_chat_message where ((msg_from=? and msg_to=? )or (msg_to=? and msg_from=?)) and msg_id<=? order by msg_id desc limit ? , ? ",
							new String[] { fromUser + "", toUser + "",
									fromUser + "", toUser + "", maxID + "", fromIndex + "",
									pageSize + "" });
			if(list!= null){
				Collections.reverse(list);
			}
			
		}
		return list;
	}
	
	/**
	 * 根据会话双方和type 查询图片路径列表
	 */
	public List<String> getImagePaths(String toUser, String fromUser,final ImagePathSource type) {
		List<String> list;
		if (StringUtil.isEmpty((Object) fromUser)) {
			list = null;
		} else {
			list = new ArrayList<String>();
			list = DatabaseManager
					.getInstance()
					.queryList(
							new DatabaseManager.RowMapper<String>() {

								@Override
								public String mapRow(Cursor cursor) {
									return fromCursor(cursor);
								}
								
								public String fromCursor(Cursor cursor) {
									String str="";
									try {
										// For the path source, outgoing rows (msg_source "0")
										// prefer msg_path and incoming rows use msg_url; an empty
										// msg_path falls back to msg_url. Any other source always
										// reads msg_url.
										if(type.equals(ImagePathSource.path)) {
											if(cursor.getString(cursor.getColumnIndex("msg_source")).equals("0")){
												str = cursor.getString(cursor.getColumnIndex("msg_path"));
											}else {
												str = cursor.getString(cursor.getColumnIndex("msg_url"));
											}
											
											if(StringUtil.isEmpty((Object) str)) {
												str= cursor.getString(cursor.getColumnIndex("msg_url")); 
											}
											
										} else {
											str= cursor.getString(cursor.getColumnIndex("msg_url"));
										}
									} catch(Exception e) {
										AppLogger.debug("ChatMessateManager",e.toString());
										// A row that fails to read becomes an empty string, so the
										// list keeps one entry per matching row.
										str = "";
									}
									return str;
								}
							},
							"select * from dbn_chat_message where msg_msgtype=? and ((msg_from=? and msg_to=? )or (msg_to=? and msg_from=?))  order by msg_id desc ",
							new String[] { NxinChatMessageTypeEnum.img.toString() + "",  fromUser + "", toUser + "",
									fromUser + "", toUser + ""});
			Collections.reverse(list);
		}
		return list;
	}
	
	/**
	 * 根据会话双方和type 查询视频路径列表
	 */
	public List<String> getVideoPaths(String toUser, String fromUser,final ImagePathSource type) {
		List<String> list;
		if (StringUtil.isEmpty((Object) fromUser)) {
			list = null;
		} else {
			list = new ArrayList<String>();
			list = DatabaseManager
					.getInstance()
					.queryList(
							new DatabaseManager.RowMapper<String>() {

								@Override
								public String mapRow(Cursor cursor) {
									return fromCursor(cursor);
								}
								
								public String fromCursor(Cursor cursor) {
									String str="";
									try {
										if(type.equals(ImagePathSource.path)) {
											if(cursor.getString(cursor.getColumnIndex("msg_source")).equals("0")){
												str = cursor.getString(cursor.getColumnIndex("msg_path"));
											}else {
												str = cursor.getString(cursor.getColumnIndex("msg_url"));
											}
											
											if(StringUtil.isEmpty((Object) str)) {
												str= cursor.getString(cursor.getColumnIndex("msg_url")); 
											}
											
										} else {
											str= cursor.getString(cursor.getColumnIndex("msg_url"));
										}
									} catch(Exception e) {
										AppLogger.debug("ChatMessateManager",e.toString());
										str = "";
									}
									return str;
								}
							},
							"select * from dbn_chat_message where msg_msgtype=? and ((msg_from=? and msg_to=? )or (msg_to=? and msg_from=?))  order by msg_id desc ",
							new String[] { NxinChatMessageTypeEnum.video.toString() + "",  fromUser + "", toUser + "",
									fromUser + "", toUser + ""});
			Collections.reverse(list);
		}
		return list;
	}

	/* 获得获取消息最大的msg_id */
	public int getMaxMessageId(String from, String to) {
		// Highest msg_id across both directions of the conversation, read through
		// DatabaseManager.queryInt.
		return DatabaseManager
				.getInstance()
				.queryInt(
						"select max(msg_id)  from dbn_chat_message where  (msg_from=? and msg_to=? ) or (msg_to=? and msg_from=?)",
						new String[] { from, to + "", from, to + "" });
	}

	/* 获得消息数量 */
	public int getMessageCount(String from, String to) {
		// Counts rows in both directions, so swapping from and to gives the same number;
		// updateChatListAfterDelete relies on this.
		int count = DatabaseManager
				.getInstance()
				.queryInt(
						"select count(*)  from dbn_chat_message where  (msg_from=? and msg_to=? ) or (msg_to=? and msg_from=?)",
						new String[] { from, to + "", from, to + "" });
		return count;
	}

	/* 获得获取最新的一条消息 */
	public ChatMessage getLatestMessage(String from, String to) {
		ChatMessage ChatMessage_model;
		ChatMessage_model = DatabaseManager.getInstance().queryFirst(
				new DatabaseManager.RowMapper<ChatMessage>() {

					@Override
					public ChatMessage mapRow(Cursor cursor) {
						return fromCursor(cursor);
					}
				},
				"select  * from dbn_chat_message where  (msg_from=? and msg_to=? ) or (msg_to=? and msg_from=?) order by msg_id desc LIMIT 1 ",
				new String[] { from, to + "", from, to + "" });
		return ChatMessage_model;
	}

	/* 根据msg_msgid 获取消息 */
	public ChatMessage getMessageByMsgId(String msg_msgid) {
		ChatMessage ChatMessage_model;
		ChatMessage_model = DatabaseManager.getInstance().queryFirst(
				new DatabaseManager.RowMapper<ChatMessage>() {

					@Override
					public ChatMessage mapRow(Cursor cursor) {
						return fromCursor(cursor);
					}
				},
				"select  * from dbn_chat_message where  msg_msgid=? ",
				new String[] { msg_msgid });
		return ChatMessage_model;
	}

	/* 获得获取最新的一条消息 */
	public ChatMessage getLatestMessageByMsgId(String from, String to) {
		ChatMessage ChatMessage_model;
		ChatMessage_model = DatabaseManager.getInstance().queryFirst(
				new DatabaseManager.RowMapper<ChatMessage>() {

					@Override
					public ChatMessage mapRow(Cursor cursor) {
						return fromCursor(cursor);
					}
				},
				"select  * from dbn_chat_message where  (msg_from=? and msg_to=? ) or (msg_to=? and msg_from=?) order by msg_id desc LIMIT 1 ",
				new String[] { from, to + "", from, to + "" });
		return ChatMessage_model;
	}

	/* 根据content 获取 模糊的消息 */
	public List<ChatMessage> searchMessages(String value) {
		// Wraps the value in % on both sides for a substring match, limits hits to rows whose
		// msg_type is 'msg', and orders the results by msg_id, newest first.
		String strField = "msg_content like ? and msg_type='msg'";
		return queryMessages(strField, new String[] { "%" + value + "%" }, "msg_id");
	}

	public List<ChatMessage> queryMessages(String strField,
			String[] strFieldValueList, String order) {
		List<ChatMessage> list = new ArrayList<ChatMessage>();
		// strField and order go into the SQL text as given, and strFieldValueList supplies the ?
		// values in order. An empty strField drops the where clause, an empty order drops sorting,
		// and any order column is always descending.
		String sql = "select * from dbn_chat_message "
				+ (strField.equals("") ? "" : " where  " + strField)
				+ (order.equals("") ? "" : "order by  " + order + " desc");
		list = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper<ChatMessage>() {

					@Override
					public ChatMessage mapRow(Cursor cursor) {
						return fromCursor(cursor);
					}
				}, sql, strFieldValueList);
		return list;
	}

	/** 将Cursor转换为ChatMessage */
	private ChatMessage fromCursor(Cursor cursor) {
		ChatMessage model = new ChatMessage();
		model.msg_id = cursor.getInt(cursor.getColumnIndex("msg_id"));
		model.msg_msgid = cursor.getString(cursor.getColumnIndex("msg_msgid"));
		// The content goes through StringUtil.formatContent on read only; toContentValues stores
		// it unchanged.
		model.msg_content = StringUtil.formatContent(cursor.getString(cursor
				.getColumnIndex("msg_content")));
		model.msg_url = cursor.getString(cursor.getColumnIndex("msg_url"));
		model.msg_from = cursor.getString(cursor.getColumnIndex("msg_from"));
		model.msg_to = cursor.getString(cursor.getColumnIndex("msg_to"));
		model.msg_property = cursor.getString(cursor
				.getColumnIndex("msg_property"));
		model.msg_isRead = cursor.getString(cursor.getColumnIndex("msg_isRead"));
		model.msg_datetime = cursor.getLong(cursor
				.getColumnIndex("msg_datetime"));
		model.msg_source = cursor.getString(cursor.getColumnIndex("msg_source"));
		model.msg_path = cursor.getString(cursor.getColumnIndex("msg_path"));
		model.msg_state = cursor.getInt(cursor.getColumnIndex("msg_state"));
		model.msg_body = cursor.getString(cursor.getColumnIndex("msg_body"));
		// Turns the stored type name back into the enum, the reverse of the getName call used when
		// saving.
		model.msg_msgtype = NxinChatMessageTypeEnum.getEnum(cursor
				.getString(cursor.getColumnIndex("msg_msgtype")));
		model.msg_type = cursor.getString(cursor.getColumnIndex("msg_type"));
		model.msg_size = cursor.getString(cursor.getColumnIndex("msg_size"));
		model.msg_gifPath = cursor.getString(cursor
				.getColumnIndex("msg_gifpath"));
		model.msg_videoRatio = cursor.getString(cursor.getColumnIndex("msg_ratio"));
		return model;
	}

}
