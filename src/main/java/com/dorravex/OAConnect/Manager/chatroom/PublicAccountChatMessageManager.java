/*
 * Stores and reads public-account chat messages in the SQLite table dbn_PublicAccount_chat_message
 * through the shared DatabaseManager singleton, and keeps the chat list summary in step through
 * ChatMessageListManager. Single-row writes go through toContentValues, while batch saves bind a
 * compiled REPLACE statement row by row inside a transaction. Every row read is mapped by
 * fromCursor, and paging queries use "limit offset, count", reversing descending results so
 * callers get the oldest message first. insert and deleteByMsgId push a ChatMessageList built by
 * toChatMessageList to the chat list, and updateState forwards state changes there too. msg_source
 * "0" marks a message sent by the current user and "1" a received one; several methods branch on
 * that value.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.ChatAccountType;
import com.dorravex.OAConnect.Data.ImagePathSource;
import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Data.db.DatabaseManager.RowMapper;
import com.dorravex.OAConnect.Data.db.DatabaseManager.TransactionCallback;
import com.dorravex.OAConnect.Model.chat.ChatMessageList;
import com.dorravex.OAConnect.Model.chat.ChatOfflineMessageCacheModel;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.im.message.DBNMsgTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Passes the table name to BaseDal; tableName, used by the batch SQL, and getUsername are
 * inherited rather than declared here.
 */
public class PublicAccountChatMessageManager extends BaseDal {

	/**
	 * Shared instance handed out by getInstance; created on first use.
	 */
	private static PublicAccountChatMessageManager instance = null;
	/**
	 * Column list used by the list and paging queries; fromCursor and the path extractors look
	 * columns up by name, so every column they read must stay in this list.
	 */
	private static String columns = "msg_id,msg_msgid,msg_content,msg_url,msg_from,msg_to,msg_property,msg_isRead,msg_datetime,msg_source,msg_path,msg_state,msg_body,msg_msgtype,msg_publicid,msg_size,msg_gifpath,msg_ratio";

	public PublicAccountChatMessageManager() {
		super("dbn_PublicAccount_chat_message");
	}

	/**
	 * Creates the instance on the first call without locking and returns the same object on later
	 * calls.
	 */
	public static PublicAccountChatMessageManager getInstance() {
		if (instance == null) {
			instance = new PublicAccountChatMessageManager();
		}
		return instance;
	}

	/**
	 * Synchronized on the instance; sets the message direction, writes the row, then refreshes the
	 * chat list only if the write produced a row id.
	 */
	public synchronized long insert(PublicAccount_ChatMessage model) {

		ContentValues initialValues = new ContentValues();
		// Compares the sender with the logged-in user name; a null msg_from throws
		// NullPointerException here before anything is written.
		if (model.getmsg_from().equals(this.getUsername()))// 如果发件人是自己，那么则是消息发送
		{
			// Sent by the current user. The caller's model is changed too, so it carries the same
			// source value that is stored.
			model.setmsg_source("0");

		} else {
			model.setmsg_source("1");
		}
		// Replaces the empty ContentValues created above with the full mapping of the model.
		initialValues = toContentValues(model);

		long long_id= DatabaseManager.getInstance().insert(
				"dbn_PublicAccount_chat_message", initialValues);

		// Only a positive row id counts as a successful insert; otherwise the chat list is left
		// alone and the id is returned as is.
		if (long_id > 0) {

			// create and refresh chat list model
			ChatMessageList chatMsgListModel = toChatMessageList(model);
			notifyChatList(chatMsgListModel);

		}
		return long_id;
	}

	/**
	 * Batch save with no chat list notification. It does not write msg_size, msg_gifpath or
	 * msg_ratio.
	 */
	public void saveAll(final List<PublicAccount_ChatMessage> modelList) {
		DatabaseManager.getInstance().runInTransaction(new TransactionCallback() {

			@Override
			public void execute(SQLiteDatabase db) {
					// REPLACE INTO deletes and reinserts a row that collides with a unique or
					// primary key constraint; which columns are unique is decided by the table
					// schema.
					String sql = "Replace  INTO  "
					+ tableName
					+ "(msg_msgid,msg_content,msg_url,msg_from,msg_to,msg_property,msg_isRead,msg_datetime,msg_source,msg_path,msg_state,msg_body,msg_msgtype,msg_publicid) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
					// setTransactionSuccessful is reached only if every row executes; any
					// exception skips it, so endTransaction in the finally block rolls the whole
					// batch back.
					db.beginTransaction();
					try {
					SQLiteStatement stmt = db.compileStatement(sql);
					int i = 0;
					for (PublicAccount_ChatMessage model : modelList) {
						i++;
						// SQLiteStatement.bindString rejects null, so every string field of every
						// model must be non-null or the batch aborts and rolls back.
						stmt.bindString(1, model.getmsg_msgid());
						stmt.bindString(2, model.getmsg_content());
						stmt.bindString(3, model.getmsg_url());
						stmt.bindString(4, model.getmsg_from());
						stmt.bindString(5, model.getmsg_to());
						stmt.bindString(6, model.getmsg_property());
						stmt.bindString(7, model.getmsg_isRead());
						stmt.bindLong(8, model.getmsg_datetime());
						stmt.bindString(9, model.getmsg_source());
						stmt.bindString(10, model.getmsg_path());
						stmt.bindLong(11, model.getmsg_state());
						stmt.bindString(12, model.getmsg_body());
						// The type is stored by its name, which fromCursor turns back into the
						// enum with getEnum.
						stmt.bindString(13, model.getmsg_msgtype().getName());
						stmt.bindString(14, model.getmsg_publicid());
						stmt.execute();
						// Clears the bindings so the next row starts with no values left over from
						// this one.
						stmt.clearBindings();
					}
					db.setTransactionSuccessful();
					} finally {
					db.endTransaction();
					}

			}
		});
	}


	/**
	 * Builds the chat list summary row for one message. Both insert and refreshChatList use it, so
	 * the summary always reflects the message passed in.
	 */
	public ChatMessageList toChatMessageList(PublicAccount_ChatMessage model) {

		ChatMessageList chatMsgList = new ChatMessageList();
		chatMsgList.setmsg_msgid(model.getmsg_msgid());
		chatMsgList.setmsgList_property(model.getmsg_property());

		chatMsgList.setmsgList_content(model.getmsg_content());

		chatMsgList.setmsgList_account_type(ChatAccountType.PublicAccount.toString());
		chatMsgList.setmsgList_from(model.getmsg_from());
		chatMsgList.setmsgList_to(model.getmsg_to());
		chatMsgList.setmsgList_msgType(model.getmsg_msgtype().getName());
		chatMsgList.setmsgList_publicid(model.getmsg_publicid());
		chatMsgList.setmsgList_datetime(model.getmsg_datetime());
		chatMsgList.setmsgList_Source("" + model.getmsg_source());
		chatMsgList.setmsgList_top(1);
		// Every type for which isMessage is true is shown in the list under the generic msg type;
		// any other type keeps its own name.
		if (model.getmsg_msgtype().isMessage()) {
			chatMsgList.setmsgList_type(NxinChatMessageTypeEnum.msg.getName());
		} else {
			chatMsgList.setmsgList_type(model.getmsg_msgtype().getName());
		}

		// Only outgoing messages carry their delivery state into the list; a received message is
		// always shown with state 0.
		if (model.getmsg_source().equals("0"))// 发送
		{
			chatMsgList.setmsgList_state(model.getmsg_state());
		} else {
			chatMsgList.setmsgList_state(0);
		}


		return chatMsgList;
	}

	/**
	 * Synchronized on this instance, so concurrent inserts hand their summaries to
	 * ChatMessageListManager one at a time.
	 */
	public synchronized void notifyChatList(ChatMessageList chatMsgList) {
		ChatMessageListManager.getInstance().refreshChatList(chatMsgList);
	}

	/**
	 * Rewrites every stored column from the model for the row with the model's msg_id. Returns
	 * that msg_id if a row changed, otherwise -1.
	 */
	public long update(PublicAccount_ChatMessage model) {

		ContentValues initialValues = new ContentValues();
		long RowIndex = -1;
		initialValues = toContentValues(model);
		if (DatabaseManager.getInstance().update(
				"dbn_PublicAccount_chat_message", initialValues,
				"msg_id=" + model.getmsg_id(), null) > 0)
			RowIndex = model.getmsg_id();

		return RowIndex;
	}

	/**
	 * Alias for updateRead.
	 */
	public int updateMsgIsRead(String msg_msgid, int msg_isRead) {
		return updateRead(msg_msgid, msg_isRead);
	}

	/**
	 * Alias for updateState, so it also updates the chat list.
	 */
	public int updateMsgState(String msg_msgid, int msg_state) {
		return updateState(msg_msgid, msg_state);
	}

	/**
	 * Alias for getMessagesAscending.
	 */
	public List<PublicAccount_ChatMessage> getMessagesAsc(String publicAccountID, int fromIndex, int pageSize) {
		return getMessagesAscending(publicAccountID, fromIndex, pageSize);
	}

	/**
	 * Returns 1 if at least one row with this msg_msgid changed and -1 otherwise, never the number
	 * of rows.
	 */
	public int updateRead(String msg_msgid, int msg_isRead) {

		ContentValues initialValues = new ContentValues();
		int RowIndex = -1;
		initialValues.put("msg_isRead", msg_isRead);
		if (DatabaseManager.getInstance().update(
				"dbn_PublicAccount_chat_message", initialValues,
				"msg_msgid=?", new String[] { msg_msgid }) > 0)
			RowIndex = 1;

		return RowIndex;
	}
	/**
	 * update single msg state
	 */
	public synchronized int updateState(String msg_msgid, int msg_state) {

		// Synchronized so the table write and the chat list state update for one message are not
		// interleaved with another call.
		ContentValues initialValues = new ContentValues();
		int RowIndex = -1;
		try {
			initialValues.put("msg_state", msg_state);
			if (DatabaseManager.getInstance().update(
					"dbn_PublicAccount_chat_message", initialValues,
					"msg_msgid=?", new String[] { msg_msgid }) > 0) {
				RowIndex = 1;
				// The chat list is told about the new state only when a stored row actually
				// matched, so an unknown msg_msgid leaves both unchanged.
				ChatMessageListManager.getInstance().updateState(msg_msgid,
						msg_state);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RowIndex;
	}
	/**
	 * Moves every row whose msg_state is '2' to '1' across all public accounts, without touching
	 * the chat list. Returns 1 if any row changed, else -1.
	 */
	public int resetSendingState() {

		ContentValues initialValues = new ContentValues();
		int RowIndex = -1;
		try {
			initialValues.put("msg_state", "1");
			if (DatabaseManager.getInstance().update(
					"dbn_PublicAccount_chat_message", initialValues,
					" msg_state='2'", null) > 0) {
				RowIndex = 1;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RowIndex;
	}
	/**
	 * Same pattern as the other single-field updates: sets msg_url for the matching msg_msgid and
	 * returns 1 or -1; exceptions are printed and give -1.
	 */
	public int updateUrl(String msg_msgid, String msg_url) {

		ContentValues initialValues = new ContentValues();
		int RowIndex = -1;
		try {
			initialValues.put("msg_url", msg_url);
			if (DatabaseManager.getInstance().update(
					"dbn_PublicAccount_chat_message", initialValues,
					"msg_msgid=?", new String[] { msg_msgid }) > 0)
				RowIndex = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RowIndex;
	}

	/**
	 * Rewrites only msg_content. The chat list summary is not refreshed, so it may still show the
	 * old text.
	 */
	public int updateContent(String msg_msgid, String msg_content) {

		ContentValues initialValues = new ContentValues();
		int RowIndex = -1;
		try {
			initialValues.put("msg_content", msg_content);
			if (DatabaseManager.getInstance().update(
					"dbn_PublicAccount_chat_message", initialValues,
					"msg_msgid=?", new String[] { msg_msgid }) > 0)
				RowIndex = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RowIndex;
	}

	/**
	 * Sets msg_gifpath, the same column fromCursor reads back into msg_gifPath.
	 */
	public int updateGifPath(String msg_msgid, String msg_gifPath) {

		ContentValues initialValues = new ContentValues();
		int RowIndex = -1;
		try {
			initialValues.put("msg_gifpath", msg_gifPath);
			if (DatabaseManager.getInstance().update(
					"dbn_PublicAccount_chat_message", initialValues,
					"msg_msgid=?", new String[] { msg_msgid }) > 0)
				RowIndex = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RowIndex;
	}

	/**
	 * Sets the local file path in msg_path, which getImagePaths and getVideoPaths prefer for
	 * outgoing messages.
	 */
	public int updatePath(String msg_msgid, String filePath) {

		ContentValues initialValues = new ContentValues();
		int RowIndex = -1;
		try {
			initialValues.put("msg_path", filePath);
			if (DatabaseManager.getInstance().update(
					"dbn_PublicAccount_chat_message", initialValues,
					"msg_msgid=?", new String[] { msg_msgid }) > 0)
				RowIndex = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RowIndex;
	}

	/**
	 * Same effect as updateRead, but exceptions are caught and printed instead of propagating.
	 */
	public int updateReadFlag(String msg_msgid, int msg_isRead) {

		ContentValues initialValues = new ContentValues();
		int RowIndex = -1;
		try {
			initialValues.put("msg_isRead", msg_isRead);
			if (DatabaseManager.getInstance().update(
					"dbn_PublicAccount_chat_message", initialValues,
					"msg_msgid=?", new String[] { msg_msgid }) > 0)
				RowIndex = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RowIndex;
	}

	/**
	 * Deletes by the numeric row id without refreshing the chat list.
	 */
	public void deleteById(String msg_id) {

		DatabaseManager.getInstance().deleteByField(
				"dbn_PublicAccount_chat_message", "msg_id",
				msg_id);
	}

	/**
	 * Removes every message of one public account without a return value or chat list update;
	 * deleteByAccount does the same delete but returns the row count.
	 */
	public void deleteByPublicId(String publicid) {
		DatabaseManager.getInstance().deleteByField(
				"dbn_PublicAccount_chat_message",
				"msg_publicid", publicid);
	}

	/**
	 * Reads the row before deleting it because refreshChatList needs its publicid, sender and
	 * receiver, which are gone after the delete.
	 */
	public void deleteByMsgId(String msg_msgId) {
		try {
			PublicAccount_ChatMessage msg_model = getByMsgId(msg_msgId);

			DatabaseManager.getInstance()
					.deleteByField("dbn_PublicAccount_chat_message",
							"msg_msgid", msg_msgId);
			// If the lookup returned null, this call throws; the exception is caught and printed,
			// but the row delete above has already run.
			refreshChatList(msg_model);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the whole table for all accounts and leaves the chat list untouched.
	 */
	public void deleteAll(){
		DatabaseManager.getInstance().execSQL("delete from dbn_PublicAccount_chat_message");
	}
	/**
	 * delete whole pubilc chat
	 */
	public int deleteByAccount(String AccountID) {

		// Returns the number of rows removed, as reported by DatabaseManager.delete.
		String whereClause = " msg_publicid=? ";
		String[] whereArgs = {AccountID};
		return DatabaseManager.getInstance().delete(
				"dbn_PublicAccount_chat_message", whereClause,
				whereArgs);

	}
	/**
	 * delete whole chat records between two user
	 */
	public int deleteChatBetweenUsers(String fromUser, String toUser){
		// Deletes both directions of the conversation. An empty fromUser skips the delete and
		// returns 0; a null toUser is bound as the text "null" because of the "" + concatenation.
		int rows = 0;
		if (!StringUtil.isEmpty((Object) fromUser)) {
			rows = DatabaseManager.getInstance()
					.delete("dbn_PublicAccount_chat_message",
							"(msg_from=? and msg_to=? )or (msg_from=? and msg_to=?) ",
							new String[] { "" + fromUser,
									"" + toUser, "" + toUser,
									"" + fromUser });
		}
		return rows;
	}

	/**
	 * After a delete, either clears the list entry's last message or shows the newest message
	 * still stored for the account.
	 */
	private void refreshChatList(PublicAccount_ChatMessage msg_model) {
		ChatMessageList model = new ChatMessageList();

		model.setmsgList_publicid(msg_model.getmsg_publicid());
		model.setmsgList_account_type(ChatAccountType.PublicAccount
				.toString());

		// Counts the remaining messages between the pair in both directions; zero means the
		// conversation is empty, so the list entry is blanked.
		if (countBetween(msg_model.getmsg_to(), msg_model.getmsg_from()) <= 0) {
			model.setmsgList_content("");
			ChatMessageListManager.getInstance().clearLastMessage(
					model);
		} else// else for last message
		{

			// The newest message is chosen by highest msg_id for the whole public account, not by
			// the sender/receiver pair counted above.
			PublicAccount_ChatMessage chatmodel = getLatestByPublicId(msg_model
					.getmsg_publicid());
			if (chatmodel != null) {
				ChatMessageList chatMsgListModel = toChatMessageList(chatmodel);
				model = chatMsgListModel;
				ChatMessageListManager.getInstance().refreshChatList(model);
			} else {
				model.setmsgList_content("");
				ChatMessageListManager.getInstance().clearLastMessage(
						model);
			}

		}
	}

	/**
	 * msg_id is never put here, so insert leaves it to the table and update cannot change it. A
	 * null sender or receiver is stored as an empty string.
	 */
	private ContentValues toContentValues(PublicAccount_ChatMessage model) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("msg_msgid", model.getmsg_msgid());
		initialValues.put("msg_content", model.getmsg_content());
		initialValues.put("msg_url", model.getmsg_url());
		initialValues.put("msg_from",
				StringUtil.nullToEmpty(model.getmsg_from()));
		initialValues
				.put("msg_to", StringUtil.nullToEmpty(model.getmsg_to()));
		initialValues.put("msg_property", model.getmsg_property());
		initialValues.put("msg_isRead", model.getmsg_isRead());
		initialValues.put("msg_datetime", model.getmsg_datetime());
		initialValues.put("msg_source", model.getmsg_source());
		initialValues.put("msg_path", model.getmsg_path());
		initialValues.put("msg_state", model.getmsg_state());
		initialValues.put("msg_body", model.getmsg_body());
		initialValues.put("msg_msgtype", model.getmsg_msgtype().getName());
		initialValues.put("msg_publicid", model.getmsg_publicid());
		initialValues.put("msg_size", model.getmsg_size());
		initialValues.put("msg_gifpath", model.getmsg_gifPath());
		initialValues.put("msg_ratio",model.getMsg_videoRatio());
		return initialValues;
	}

	/**
	 * LIMIT 1 without ORDER BY, so which of the account's rows is returned is left to SQLite.
	 */
	public PublicAccount_ChatMessage findFirstByPublicId(String msg_publicid) {
		PublicAccount_ChatMessage PublicAccount_ChatMessage_model = DatabaseManager
				.getInstance()
				.queryForObject(
						new RowMapper() {

							@Override
							public Object mapRow(Cursor cursor) {
								PublicAccount_ChatMessage model = null;
								model = fromCursor(cursor);
								return model;
							}
						},
						"select * from dbn_PublicAccount_chat_message where  msg_publicid=? limit 1 ",
						new String[] {msg_publicid}
				);

		return PublicAccount_ChatMessage_model;
	}

	/**
	 * Looks up by the message id carried by the message itself, not by the table's msg_id.
	 */
	public PublicAccount_ChatMessage getByMsgId(String msg_msgid) {
		PublicAccount_ChatMessage PublicAccount_ChatMessage_model = DatabaseManager
				.getInstance()
				.queryForObject(
						new RowMapper() {

							@Override
							public Object mapRow(Cursor cursor) {
								PublicAccount_ChatMessage model = null;
								model = fromCursor(cursor);
								return model;
							}
						},
						"select * from dbn_PublicAccount_chat_message where  msg_msgid=? ",
						new String[] {msg_msgid}
				);

		return PublicAccount_ChatMessage_model;
	}

	/**
	 * "Latest" means the highest msg_id, i.e. the last row inserted, not the largest msg_datetime.
	 */
	public PublicAccount_ChatMessage getLatestByPublicId(String publicid) {
		PublicAccount_ChatMessage PublicAccount_ChatMessage_model = DatabaseManager
				.getInstance()
				.queryForObject(
						new RowMapper() {

							@Override
							public Object mapRow(Cursor cursor) {
								PublicAccount_ChatMessage model = null;
								model = fromCursor(cursor);
								return model;
							}
						},
						"select * from dbn_PublicAccount_chat_message where msg_publicid=? order by  msg_id desc  LIMIT 1 ",
						new String[] { "" + publicid });

		return PublicAccount_ChatMessage_model;
	}



	/**
	 * @param fromIndex
	 *            start index, start from 0 in order to match with query
	 */
	public List<PublicAccount_ChatMessage> getRecentMessages(String publicAccountID,
														  int fromIndex, int pageSize) {
		// An empty account id returns null rather than an empty list, and callers must handle
		// that.
		List<PublicAccount_ChatMessage> list = null;
		if (StringUtil.isEmpty((Object) publicAccountID)) {
			return null;
		}
		// Takes the page counting back from the newest message, e.g. fromIndex 0 and pageSize 20
		// give the 20 newest, and fromIndex 20 the 20 before those. CAST AS long gives NUMERIC
		// affinity, so times sort as numbers (9 before 10) rather than as text.
		list = DatabaseManager.getInstance().queryForList(
				new RowMapper() {

					@Override
					public PublicAccount_ChatMessage mapRow(Cursor cursor) {
						PublicAccount_ChatMessage model = null;
						model = fromCursor(cursor);
						return model;
					}
				},
				"select "
						+ columns
						+ " from dbn_PublicAccount_chat_message where msg_publicid=? order by cast(msg_datetime as long) desc limit ? , ? ",
				new String[] { publicAccountID,
						(fromIndex) + "", pageSize + "" });

		// Turns the newest-first page into oldest-first display order.
		Collections.reverse(list);
		return list;
	}


	/**
	 * @param fromIndex
	 *            start index, start from 0 in order to match with query
	 */
	public List<PublicAccount_ChatMessage> getMessagesAscending(String publicAccountID,
															 int fromIndex, int pageSize) {
		// Pages forward from the oldest message, so no reversal is needed: fromIndex 0 and
		// pageSize 20 give the first 20 messages ever stored.
		List<PublicAccount_ChatMessage> list = null;
		if (StringUtil.isEmpty((Object) publicAccountID)) {
			return null;
		}
		list = DatabaseManager.getInstance().queryForList(
				new RowMapper() {

					@Override
					public PublicAccount_ChatMessage mapRow(Cursor cursor) {
						PublicAccount_ChatMessage model = null;
						model = fromCursor(cursor);
						return model;
					}
				},
				"select "
						+ columns
						+ " from dbn_PublicAccount_chat_message where msg_publicid=? order by cast(msg_datetime as long) asc limit ? , ? ",
				new String[] { publicAccountID,
						(fromIndex) + "", pageSize + "" });

		return list;
	}

	/**
	 * query from msgID , even item is deleted
	 */
	public List<PublicAccount_ChatMessage> getMessagesFromId(String publicAccountID,
															  int msg_id) {
		// Uses >= on msg_id, so the result starts at the given id even if that row no longer
		// exists. There is no ORDER BY, so row order is whatever SQLite returns.
		List<PublicAccount_ChatMessage> list = null;
		if (StringUtil.isEmpty((Object) publicAccountID)) {
			return null;
		}
		list = DatabaseManager.getInstance().queryForList(
				new RowMapper() {

					@Override
					public PublicAccount_ChatMessage mapRow(Cursor cursor) {
						PublicAccount_ChatMessage model = null;
						model = fromCursor(cursor);
						return model;
					}
				},
				"select "
						+ columns
						+ " from dbn_PublicAccount_chat_message where msg_publicid=? and msg_id>=?",
				new String[] { publicAccountID, msg_id + "" });

		return list;
	}

	/**
	 * Loads the whole conversation newest-first by msg_id and reverses it, so the result is in
	 * ascending msg_id order.
	 */
	public List<PublicAccount_ChatMessage> getAllByPublicId(String publicid) {
		List<PublicAccount_ChatMessage> list = null;
		if (StringUtil.isEmpty((Object) publicid)) {
			return null;
		}
		list = DatabaseManager
				.getInstance()
				.queryForList(
						new RowMapper() {
							@Override
							public PublicAccount_ChatMessage mapRow(Cursor cursor) {
								PublicAccount_ChatMessage model = null;
								model = fromCursor(cursor);
								return model;
							}
						},
						 "select  "
								+ columns
								+ "  from dbn_PublicAccount_chat_message where  msg_publicid=? order by msg_id desc  ",
								new String[] { "" + publicid });

		Collections.reverse(list);
		return list;
	}

	public List<PublicAccount_ChatMessage> getMessagesBeforeId(String publicAccountID,
			int fromIndex, int pageSize, int maxid) {
		List<PublicAccount_ChatMessage> list = null;
		if (StringUtil.isEmpty((Object) publicAccountID)) {
			return null;
		}
		// An empty list is created first, but both branches below replace it.
		list = new ArrayList<PublicAccount_ChatMessage>();
		// With a positive maxid, only rows up to that msg_id are paged, ordered by message time;
		// e.g. maxid 500, fromIndex 0 and pageSize 20 give the 20 newest messages with msg_id <=
		// 500.
		if (maxid > 0) {// page up to the given max id
			list = DatabaseManager.getInstance().queryForList(
					new RowMapper() {

						@Override
						public PublicAccount_ChatMessage mapRow(Cursor cursor) {
							PublicAccount_ChatMessage model = null;
							model = fromCursor(cursor);
							return model;
						}
					},
					"select "
							+ columns
							+ " from dbn_PublicAccount_chat_message where msg_publicid=? and msg_id<=? order by cast(msg_datetime as long) desc limit ? , ? ",
					new String[] { publicAccountID, maxid + "",
							(fromIndex) + "", pageSize + "" });
			// Reverses only a non-null result, giving oldest-first order like the other page
			// queries.
			if (list != null) {
				Collections.reverse(list);
			}
		} else { // no max id: latest page
			// Zero or a negative maxid falls back to the newest page ordered by msg_id instead of
			// by time.
			list = getLatestPage(publicAccountID, fromIndex, pageSize);
		}

		return list;
	}

	/**
	 * minpage is the row offset and maxpage the row count given to limit, e.g. (0, 20) returns the
	 * 20 most recently inserted rows in ascending order after the reversal.
	 */
	public List<PublicAccount_ChatMessage> getLatestPage(String publicid, int minpage, int maxpage) {
		List<PublicAccount_ChatMessage> list = DatabaseManager
				.getInstance()
				.queryForList(
						new RowMapper() {

							@Override
							public PublicAccount_ChatMessage mapRow(Cursor cursor) {
								PublicAccount_ChatMessage model = null;
								model = fromCursor(cursor);
								return model;
							}
						},
						"select  "
								+ columns
								+ "  from dbn_PublicAccount_chat_message where msg_publicid=?   order by msg_id desc limit ? , ? ",
						new String[] { "" + publicid , "" + minpage, "" + maxpage });

		Collections.reverse(list);

		return list;

	}



	/**
	 * Filters one account by type and state and returns the matches oldest-first by msg_id; an
	 * empty account id returns null.
	 */
	public List<PublicAccount_ChatMessage> getByTypeAndState(DBNMsgTypeEnum msg_msgtype,
			String msg_state, String msg_publicid) {

		List<PublicAccount_ChatMessage> list = null;

		if (StringUtil.isEmpty((Object) msg_publicid)) {
			return null;
		}

		list = DatabaseManager
				.getInstance()
				.queryForList(
						new RowMapper() {

							@Override
							public PublicAccount_ChatMessage mapRow(Cursor cursor) {
								PublicAccount_ChatMessage model = null;
								model = fromCursor(cursor);
								return model;
							}
						},
						"select  "
								+ columns
								+ "  from dbn_PublicAccount_chat_message where msg_publicid=? and msg_msgtype=?  and msg_state=?  order by msg_id desc  ",
						new String[] { "" + msg_publicid,
								"" + msg_msgtype.toString(),
								"" + msg_state });
		Collections.reverse(list);
		return list;

	}

	/**
	 * Returns one path string per image message of the account, oldest first, in the same order as
	 * the rows.
	 */
	public List<String> getImagePaths(String msg_publicid, final ImagePathSource type) {

		List<String> list = null;

		if (StringUtil.isEmpty((Object) msg_publicid)) {
			return null;
		}

		list = DatabaseManager
				.getInstance()
				.queryForList(
						new RowMapper() {
							@Override
							public String mapRow(Cursor cursor) {
								return this.extractPath(cursor);
							}

							public String extractPath(Cursor cursor){
								String DataPath="";

								try {
									// For the path source, outgoing rows (msg_source "0") use the
									// local msg_path and incoming rows the remote msg_url; an
									// empty result then falls back to msg_url.
									if(type.equals(ImagePathSource.path))	{
										if(cursor.getString(cursor.getColumnIndex("msg_source")).equals("0")){
											DataPath = cursor.getString(cursor
													.getColumnIndex("msg_path"));
										}else
											{
											DataPath = cursor.getString(cursor
													.getColumnIndex("msg_url"));
										}

										if (StringUtil.isEmpty((Object) DataPath)) {
												DataPath = cursor.getString(cursor
														.getColumnIndex("msg_url"));
										}


									}else{
										DataPath = cursor.getString(cursor
												.getColumnIndex("msg_url"));
									}
								} catch (Exception e) {
									AppLogger.debug("ChatMessateManager", e.toString());
									DataPath = "";
								}
								return DataPath;
							}

						},
						"select  "
								+ columns
								+ "  from dbn_PublicAccount_chat_message where msg_publicid=? and msg_msgtype=?    order by msg_id desc  ",
						new String[] { "" + msg_publicid.toString(),
								"" + DBNMsgTypeEnum.img.toString() });
		Collections.reverse(list);
		return list;

	}

	/**
	 * Same path selection as getImagePaths, applied to the account's video messages.
	 */
	public List<String> getVideoPaths(String msg_publicid, final ImagePathSource type) {

		List<String> list = null;

		if (StringUtil.isEmpty((Object) msg_publicid)) {
			return null;
		}

		list = DatabaseManager
				.getInstance()
				.queryForList(
						new RowMapper() {
							@Override
							public String mapRow(Cursor cursor) {
								return this.extractPath(cursor);
							}

							public String extractPath(Cursor cursor){
								String DataPath="";

								try {
									if(type.equals(ImagePathSource.path))	{
										if(cursor.getString(cursor.getColumnIndex("msg_source")).equals("0")){
											DataPath = cursor.getString(cursor
													.getColumnIndex("msg_path"));
										}else
										{
											DataPath = cursor.getString(cursor
													.getColumnIndex("msg_url"));
										}

										if (StringUtil.isEmpty((Object) DataPath)) {
											DataPath = cursor.getString(cursor
													.getColumnIndex("msg_url"));
										}


									}else{
										DataPath = cursor.getString(cursor
												.getColumnIndex("msg_url"));
									}
								} catch (Exception e) {
									AppLogger.debug("ChatMessateManager", e.toString());
									DataPath = "";
								}
								return DataPath;
							}

						},
						"select  "
								+ columns
								+ "  from dbn_PublicAccount_chat_message where msg_publicid=? and msg_msgtype=?    order by msg_id desc  ",
						new String[] { "" + msg_publicid.toString(),
								"" + NxinChatMessageTypeEnum.video.toString() });
		Collections.reverse(list);
		return list;

	}

	/**
	 * Returns, for each image message with state 0 oldest-first, a map whose "max" entry is
	 * msg_url and "min" entry is msg_property.
	 */
	public List<HashMap<String, String>> getImageMaxMin(String msg_publicid) {

		List<HashMap<String, String>> list = null;

		if (StringUtil.isEmpty((Object) msg_publicid)) {
			return null;
		}

		list = DatabaseManager
				.getInstance()
				.queryForList(
						new RowMapper() {
							@Override
							public HashMap<String, String> mapRow(Cursor cursor) {
								return this.extractRange(cursor);
							}

							public HashMap<String, String> extractRange(Cursor cursor){
								HashMap<String, String> map = new HashMap<String, String>();
								try {
									String max = cursor.getString(cursor
											.getColumnIndex("msg_url"));
									map.put("max", max);

									String min = cursor.getString(cursor
											.getColumnIndex("msg_property"));
									map.put("min", min);

								} catch (Exception e) {
									AppLogger.debug("ChatMessateManager", e.toString());
									map.put("max", "");
									map.put("min", "");

								}
								return map;
							}

						},
						"select  "
								+ columns
								+ "  from dbn_PublicAccount_chat_message where msg_publicid=? and msg_msgtype=?  and msg_state=?  order by msg_id desc  ",
						new String[] { "" + msg_publicid.toString(),
								"" + DBNMsgTypeEnum.img.toString(), "0" });
		Collections.reverse(list);
		return list;

	}

	public int countByStateAndPair(PublicAccount_ChatMessage model) {

		int count = DatabaseManager.getInstance().queryForInt(
				"select count(*)  from dbn_PublicAccount_chat_message where msg_state=? and msg_type=? and (msg_from=? and msg_to=? ) or (msg_from=? and msg_to=?)",
				new String[] { "" + model.getmsg_state(),
						"" + model.getmsg_msgtype(), model.getmsg_from(),
						"" + model.getmsg_to(), "" + model.getmsg_to(),
						"" + model.getmsg_from() });

		return count;
	}

	/**
	 * Counts messages in both directions between two users, regardless of public account;
	 * refreshChatList uses this to decide whether a conversation is empty.
	 */
	public int countBetween(String from, String to) {

		int count = DatabaseManager.getInstance().queryForInt(
				"select count(*)  from dbn_PublicAccount_chat_message  where   ((msg_from=? and msg_to=? ) or (msg_from=? and msg_to=?))",
				new String[] { from, "" + to, "" + to, "" + from });

		return count;
	}

	public int countByTypeBetween(String msgtype, String from,
								  String to) {

		int count = DatabaseManager.getInstance().queryForInt(
				"select count(*)  from dbn_PublicAccount_chat_message  where  msg_type=? and ((msg_from=? and msg_to=? ) or (msg_from=? and msg_to=?))",
				new String[] { "" + msgtype, from, "" + to, "" + to, "" + from });

		return count;
	}

	/**
	 * Counts all messages stored for one public account.
	 */
	public int countByPublicId(String publicid) {

		int count = DatabaseManager.getInstance().queryForInt(
				"select count(*)  from dbn_PublicAccount_chat_message  where   msg_publicid=?",
				new String[] { "" + publicid });

		return count;
	}

	/**
	 * Returns the largest msg_id exchanged between the two users in either direction.
	 */
	public int maxIdBetween(String from, String to) {

		int count = DatabaseManager.getInstance().queryForInt(
				"select max(msg_id)  from dbn_PublicAccount_chat_message  where   ((msg_from=? and msg_to=? ) or (msg_from=? and msg_to=?))",
				new String[] { from, "" + to, "" + to, "" + from });

		return count;
	}

	/**
	 * Wraps the value in % so it matches anywhere in msg_content; any % or _ inside the value also
	 * acts as a LIKE wildcard. Results are ordered by msg_id descending.
	 */
	public List<PublicAccount_ChatMessage> searchByContent(String value) {
		String strField = "msg_content like ?";
		return query(strField, new String[] { "%" + value + "%" }, "msg_id");
	}

	/**
	 * strField and order are inserted into the SQL text as given, and only strFieldValueList is
	 * bound; an empty strField drops the WHERE clause and an empty order drops the ORDER BY.
	 */
	public List<PublicAccount_ChatMessage> query(String strField,
			String[] strFieldValueList, String order) {
		List<PublicAccount_ChatMessage> list = null;
		String sql = "select * from dbn_PublicAccount_chat_message "
				+ (strField.equals("") ? "" : (" where  " + strField))
				+ (order.equals("") ? "" : ("order by  " + order + " desc"));
		list = DatabaseManager.getInstance().queryForList(new RowMapper() {

			@Override
			public PublicAccount_ChatMessage mapRow(Cursor cursor) {
				PublicAccount_ChatMessage result = null;
				result = fromCursor(cursor);
				return result;
			}
		}, sql, strFieldValueList);
		return list;
	}

	/**
	 * True only when more than one row shares msg_msgid: one stored copy gives false and two give
	 * true.
	 */
	public Boolean hasDuplicate(String msg_msgid) {

		Boolean hasDuplicate = false;
		String strfield = "msg_msgid=?";
		String[] strfieldvaluelist = { "" + msg_msgid };
		List<PublicAccount_ChatMessage> msglist = query(strfield,
				strfieldvaluelist, "");
		if (msglist.size() > 1) {
			hasDuplicate = true;
		}
		return hasDuplicate;
	}


	/**
	 * Needs every column it reads present in the cursor, which is why the queries select either *
	 * or the columns list.
	 */
	private PublicAccount_ChatMessage fromCursor(Cursor cursor) {

		PublicAccount_ChatMessage model = new PublicAccount_ChatMessage();

		model.setmsg_id(cursor.getInt(cursor.getColumnIndex("msg_id")));
		model.setmsg_msgid(cursor.getString(cursor
				.getColumnIndex("msg_msgid")));
		// msg_content is unescaped on every read, so callers get the unescaped text.
		model.setmsg_content(StringUtil.unescape(cursor.getString(cursor
				.getColumnIndex("msg_content"))));
		model.setmsg_url(cursor.getString(cursor.getColumnIndex("msg_url")));
		model.setmsg_from(cursor.getString(cursor
				.getColumnIndex("msg_from")));
		model.setmsg_to(cursor.getString(cursor.getColumnIndex("msg_to")));
		model.setmsg_property(cursor.getString(cursor
				.getColumnIndex("msg_property")));
		model.setmsg_isRead(cursor.getString(cursor
				.getColumnIndex("msg_isRead")));
		model.setmsg_datetime(cursor.getLong(cursor
				.getColumnIndex("msg_datetime")));
		model.setmsg_source(cursor.getString(cursor
				.getColumnIndex("msg_source")));
		model.setmsg_path(cursor.getString(cursor
				.getColumnIndex("msg_path")));
		model.setmsg_state(cursor.getInt(cursor
				.getColumnIndex("msg_state")));
		model.setmsg_body(cursor.getString(cursor
				.getColumnIndex("msg_body")));
		// Rebuilds the enum from the stored type name written by getName.
		model.setmsg_msgtype(NxinChatMessageTypeEnum.getEnum(cursor
				.getString(cursor.getColumnIndex("msg_msgtype"))));
		model.setmsg_publicid(cursor.getString(cursor
				.getColumnIndex("msg_publicid")));
		// These three values are set directly on the model's fields instead of through setters.
		model.msg_size = cursor.getString(cursor.getColumnIndex("msg_size"));
		model.msg_gifPath = cursor.getString(cursor
				.getColumnIndex("msg_gifpath"));
		model.msg_videoRatio = cursor.getString(cursor
				.getColumnIndex("msg_ratio"));

		return model;
	}


	/**
	 * Writes offline-cached messages in one transaction, including msg_size and msg_gifpath but
	 * not msg_ratio, and without notifying the chat list.
	 */
	public boolean saveOfflineBatch(Set<ChatOfflineMessageCacheModel> newPublicChathashMapChatRoomModel) {
		boolean result = true;

		DatabaseManager.getInstance().runInTransaction(new TransactionCallback() {

			@Override
			public void execute(SQLiteDatabase db) {

				String sql = "Replace  INTO  "
						+ tableName
						+ "(msg_msgid,msg_content,msg_url,msg_from,msg_to,msg_property,msg_isRead,msg_datetime,msg_source,msg_path,msg_state,msg_body,msg_msgtype,msg_publicid,msg_size,msg_gifpath) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
				db.beginTransaction();
				try {
				SQLiteStatement stmt = db.compileStatement(sql);
				for (ChatOfflineMessageCacheModel offlineModel : newPublicChathashMapChatRoomModel) {
					// Each cache entry must hold a PublicAccount_ChatMessage; any other object
					// throws ClassCastException, which rolls back the whole batch.
					PublicAccount_ChatMessage model =(PublicAccount_ChatMessage) offlineModel.getObject();

					stmt.bindString(1, model.getmsg_msgid());
					stmt.bindString(2, model.getmsg_content());
					stmt.bindString(3, model.getmsg_url());
					stmt.bindString(4, model.getmsg_from());
					stmt.bindString(5, model.getmsg_to());
					stmt.bindString(6, model.getmsg_property());
					stmt.bindString(7, model.getmsg_isRead());
					stmt.bindLong(8, model.getmsg_datetime());
					stmt.bindString(9, model.getmsg_source());
					stmt.bindString(10, model.getmsg_path());
					stmt.bindLong(11, model.getmsg_state());
					stmt.bindString(12, model.getmsg_body());
					stmt.bindString(13, model.getmsg_msgtype().getName());
					stmt.bindString(14, model.getmsg_publicid());
					stmt.bindString(15, model.getmsg_size());
					stmt.bindString(16, model.getmsg_gifPath());
					stmt.execute();
					stmt.clearBindings();
				}
				// Commits only after every row in the set has been written; any exception skips
				// this line, so the batch is rolled back as a whole.
				db.setTransactionSuccessful();
				} finally {
				db.endTransaction();
				}

			}
		});
		// result is never changed after it is set, so whenever the method returns normally it
		// returns true.
		return result;
	}
}
