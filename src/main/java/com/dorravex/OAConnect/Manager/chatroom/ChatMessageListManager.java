/*
 * Keeps the conversation list in dbn_chat_messagelist, mirrors it in ChatMessageListCache, and
 * reports changes to two listeners. Every read maps rows through one RowMapper, which also derives
 * the notice flag from ChatNotifySettings. Most writes run their SQL, re-read the affected rows,
 * then push them into the cache and notify chatMessageListener. Deletes read the rows first, since
 * they cannot be read afterwards, and notify deleteChatMessageListener. updateChatList is the
 * synchronized upsert that every save and refresh variant calls; many other public methods are
 * plain aliases.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.database.Cursor;

import com.dorravex.OAConnect.Data.ChatAccountType;
import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Manager.archive.ChatMessageListCache;
import com.dorravex.OAConnect.Manager.business.ChatNotifySettings;
import com.dorravex.OAConnect.Model.chat.ChatMessageList;
import com.dorravex.OAConnect.callback.ChatMessageCallback;
import com.dorravex.OAConnect.callback.ChatMessageListener;

import java.util.List;

/**
 * The conversation list (message tab): one dbn_chat_messagelist row per conversation, keyed by
 * ChatMessageListCache.buildKey. msgList_top 0 = pinned, 1 = normal. Every write also updates the
 * cache and tells FragmentMsg through the listeners.
 */
public class ChatMessageListManager {

	private static final String TABLE = "dbn_chat_messagelist";
	private static final String COLUMNS = "msg_msgid,msgList_content,msgList_account_type,msgList_from,msgList_to,msgList_UnReadCount,"
			+ "msgList_msgType,msgList_publicid,msgList_datetime,msgList_Source,msgList_top,msgList_state,msgList_type,"
			+ "msgList_property,msgList_userName,msgList_headico,msgList_key,msgList_topTimer";
	/**
	 * Matches a one-to-one row in either direction, so it takes four arguments in the order a, b,
	 * b, a. With x and y, it finds the row whether from is x and to is y or the reverse.
	 */
	private static final String CHAT_PAIR = " where msgList_account_type='Chat' and ((msgList_from=? and msgList_to=?) or (msgList_from=? and msgList_to=?))";

	private static final ChatMessageListManager INSTANCE = new ChatMessageListManager();

	private ChatMessageListener chatMessageListener;
	private ChatMessageCallback deleteChatMessageListener;

	/**
	 * Columns are looked up by name, which works because every query here is select *.
	 * msgList_isNotice is not stored; it is computed from ChatNotifySettings on each read, so it
	 * follows the current setting.
	 */
	private final DatabaseManager.RowMapper<ChatMessageList> mapper = new DatabaseManager.RowMapper<ChatMessageList>() {
		@Override
		public ChatMessageList mapRow(Cursor c) {
			ChatMessageList m = new ChatMessageList();
			m.setmsgList_id(c.getInt(c.getColumnIndex("msgList_id")));
			m.setmsg_msgid(c.getString(c.getColumnIndex("msg_msgid")));
			m.setmsgList_content(c.getString(c.getColumnIndex("msgList_content")));
			m.setmsgList_account_type(c.getString(c.getColumnIndex("msgList_account_type")));
			m.setmsgList_from(c.getString(c.getColumnIndex("msgList_from")));
			m.setmsgList_to(c.getString(c.getColumnIndex("msgList_to")));
			m.setmsgList_UnReadCount(c.getInt(c.getColumnIndex("msgList_UnReadCount")));
			m.setmsgList_msgType(c.getString(c.getColumnIndex("msgList_msgType")));
			m.setmsgList_publicid(c.getString(c.getColumnIndex("msgList_publicid")));
			m.setmsgList_datetime(c.getLong(c.getColumnIndex("msgList_datetime")));
			m.setmsgList_Source(c.getString(c.getColumnIndex("msgList_Source")));
			m.setmsgList_top(c.getInt(c.getColumnIndex("msgList_top")));
			m.setmsgList_state(c.getInt(c.getColumnIndex("msgList_state")));
			m.setmsgList_type(c.getString(c.getColumnIndex("msgList_type")));
			m.setmsgList_property(c.getString(c.getColumnIndex("msgList_property")));
			m.msgList_username = c.getString(c.getColumnIndex("msgList_userName"));
			m.msgList_headico = c.getString(c.getColumnIndex("msgList_headico"));
			m.setmsgList_Key(c.getString(c.getColumnIndex("msgList_key")));
			m.setMsgList_topTimer(c.getLong(c.getColumnIndex("msgList_topTimer")));
			m.setmsgList_isNotice(ChatNotifySettings.isNoticeEnabled(conversationId(m)));
			return m;
		}
	};

	public static ChatMessageListManager getInstance() {
		return INSTANCE;
	}

	public void setChatMessageListener(ChatMessageListener listener) {
		this.chatMessageListener = listener;
	}

	public void setDeleteChatMessageListener(ChatMessageCallback listener) {
		this.deleteChatMessageListener = listener;
	}

	/** The peer JID of a one-to-one row, the room or account id otherwise. */
	private static String conversationId(ChatMessageList m) {
		// Source "1" is the case updateChatList counts as unread, so the peer is the sender;
		// otherwise the peer is the receiver. Either way the result is the other party.
		if (ChatAccountType.Chat.toString().equals(m.getmsgList_account_type())) {
			return "1".equals(m.getmsgList_Source()) ? m.getmsgList_from() : m.getmsgList_to();
		}
		return m.getmsgList_publicid();
	}

	private static boolean isOpenConversation(ChatMessageList m) {
		String id = conversationId(m);
		// A row without an id never counts as open, so it keeps collecting unread counts.
		if (id == null || id.length() == 0) return false;
		if (ChatAccountType.Chat.toString().equals(m.getmsgList_account_type())) return id.equals(AppConfig.currentChatJid);
		// Rooms and accounts count as open when they match either the open chat's id or its key.
		return id.equals(AppConfig.currentChatId) || id.equals(AppConfig.currentChatKey);
	}

	// ---- keys and cache ----

	public String getKey(ChatMessageList m) {
		return ChatMessageListCache.getInstance().buildKey(m);
	}

	public String buildCacheKey(ChatMessageList m) {
		return getKey(m);
	}

	public ChatMessageList getCachedList(String key) {
		return ChatMessageListCache.getInstance().getModel(key);
	}

	public ChatMessageList getCached(String key) {
		return getCachedList(key);
	}

	/**
	 * The where text is appended as it stands, so it must start with a space, or be empty to read
	 * the whole table.
	 */
	private List<ChatMessageList> rows(String where, String... args) {
		return DatabaseManager.getInstance().query(mapper, "select * from " + TABLE + where, args);
	}

	private ChatMessageList first(String where, String... args) {
		List<ChatMessageList> list = rows(where, args);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * An empty list, when no row matched, does nothing. Each matched row replaces its cache entry
	 * and reaches the list listener through onMessageRemoved.
	 */
	private void changed(List<ChatMessageList> list) {
		for (ChatMessageList m : list) {
			ChatMessageListCache.getInstance().addModel(m);
			if (chatMessageListener != null) chatMessageListener.onMessageRemoved(m);
		}
	}

	/**
	 * Callers pass the rows read before the delete, plus the same condition without its "where".
	 * This lets the cache and the delete listener still get rows that are no longer in the table.
	 */
	private void deleted(List<ChatMessageList> list, String where, String... args) {
		DatabaseManager.getInstance().delete(TABLE, where, args);
		for (ChatMessageList m : list) {
			ChatMessageListCache.getInstance().removeModel(getKey(m));
			if (deleteChatMessageListener != null) deleteChatMessageListener.onChatMessageReceived(m);
		}
	}

	// ---- upsert ----

	public synchronized void updateChatList(ChatMessageList m, boolean isRef) {
		String key = getKey(m);
		// The key is set on the model as well as written to the row, so the cached model and later
		// lookups by msgList_key agree.
		m.setmsgList_Key(key);
		ChatMessageList stored = first(" where msgList_key=?", key);
		// Pin state lives only in the table. Copying it over keeps a pinned conversation pinned
		// when a new message replaces its row.
		if (stored != null) {
			m.setmsgList_top(stored.getmsgList_top());
			m.setMsgList_topTimer(stored.getMsgList_topTimer());
		}
		// A row gains an unread message only when Source is "1" and its conversation is not open.
		// The count comes from the cache, not the table: a cached 3 becomes 4, and a cache miss
		// gives 1. Any other row keeps the count the caller set.
		if ("1".equals(m.getmsgList_Source()) && !isOpenConversation(m)) {
			ChatMessageList cached = getCachedList(key);
			m.setmsgList_UnReadCount((cached == null ? 0 : cached.getmsgList_UnReadCount()) + 1);
		}
		// msgList_id is not in the column list, so the database assigns it. The 18 values follow
		// COLUMNS order and must change together with it.
		DatabaseManager.getInstance().execSQL("replace into " + TABLE + "(" + COLUMNS + ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{m.getmsg_msgid(), m.getmsgList_content(), m.getmsgList_account_type(), m.getmsgList_from(),
						m.getmsgList_to(), m.getmsgList_UnReadCount(), m.getmsgList_msgType(), m.getmsgList_publicid(),
						m.getmsgList_datetime(), m.getmsgList_Source(), m.getmsgList_top(), m.getmsgList_state(), m.getmsgList_type(),
						m.getmsgList_property(), m.msgList_username, m.msgList_headico, key, m.getMsgList_topTimer()});
		m.setmsgList_isNotice(ChatNotifySettings.isNoticeEnabled(conversationId(m)));
		ChatMessageListCache.getInstance().addModel(m);
		// With isRef false, the table and cache are updated but the list screen is not told.
		if (isRef && chatMessageListener != null) chatMessageListener.onMessageAdded(m);
	}

	public void updateChatList(ChatMessageList m) {
		updateChatList(m, true);
	}

	public void saveChatList(ChatMessageList m) {
		updateChatList(m, true);
	}

	public void saveChatListWithRef(ChatMessageList m, boolean isRef) {
		updateChatList(m, isRef);
	}

	public void save(ChatMessageList m) {
		updateChatList(m, true);
	}

	public void refreshChatList(ChatMessageList m) {
		updateChatList(m, true);
	}

	// ---- state ----

	public void updateMessageState(String msgId, int state) {
		DatabaseManager.getInstance().execSQL("update " + TABLE + " set msgList_state=? where msg_msgid=?", new Object[]{state, msgId});
		// The re-read gives the cache the new state together with every other stored field.
		changed(rows(" where msg_msgid=?", msgId));
	}

	public void updateState(String msgId, int state) {
		updateMessageState(msgId, state);
	}

	/** At start-up, rows still "sending" (2) become "failed" (1). */
	public void resetSendingState() {
		// Rows are selected before the update, because afterwards no row would still have state 2.
		// The cache then gets them with state 1, and no listener is called.
		List<ChatMessageList> sending = rows(" where msgList_state=?", "2");
		DatabaseManager.getInstance().execSQL("update " + TABLE + " set msgList_state=? where msgList_state=?", new Object[]{"1", "2"});
		for (ChatMessageList m : sending) {
			m.setmsgList_state(1);
			ChatMessageListCache.getInstance().addModel(m);
		}
	}

	// ---- unread ----

	public void clearUnreadCount(String targetId) {
		// This matches by publicid across all account types. Cache entries are reset through
		// clearUnread, and no listener is called.
		DatabaseManager.getInstance().execSQL("update " + TABLE + " set msgList_UnReadCount=0 where msgList_publicid=?", new Object[]{targetId});
		for (ChatMessageList m : rows(" where msgList_publicid=?", targetId)) ChatMessageListCache.getInstance().clearUnread(m);
	}

	public void onChatOpened(String publicId) {
		clearUnreadCount(publicId);
	}

	public void clearNotification(String peerJid, String myJid) {
		// The arguments peer, me, me, peer fill CHAT_PAIR, so the row is found whichever side was
		// stored as sender.
		DatabaseManager.getInstance().execSQL("update " + TABLE + " set msgList_UnReadCount=0" + CHAT_PAIR,
				new Object[]{peerJid, myJid, myJid, peerJid});
		for (ChatMessageList m : rows(CHAT_PAIR, peerJid, myJid, myJid, peerJid)) ChatMessageListCache.getInstance().clearUnread(m);
	}

	public int getUnreadCount() {
		return DatabaseManager.getInstance().queryForInt("select sum(msgList_UnReadCount) from " + TABLE, null);
	}

	// ---- reads ----

	public ChatMessageList getChatListModel(String me, String peer) {
		// The arguments are me, peer, peer, me. The result is the first match, or null when none
		// matches.
		return first(CHAT_PAIR, me, peer, peer, me);
	}

	public ChatMessageList getChatMessageList(String from, String to) {
		return getChatListModel(from, to);
	}

	public ChatMessageList getGroupChatListModel(String roomId) {
		return first(" where msgList_account_type='GroupChat' and msgList_publicid=?", roomId);
	}

	public ChatMessageList getMessageList(String roomId) {
		return getGroupChatListModel(roomId);
	}

	public ChatMessageList getByRoomId(String roomId) {
		return getGroupChatListModel(roomId);
	}

	public ChatMessageList getPublicChatListModel(String publicId) {
		return first(" where msgList_account_type='PublicAccount' and msgList_publicid=?", publicId);
	}

	public List<ChatMessageList> getChatMessageLists() {
		// msgList_top 0 (pinned) sorts before 1. Pinned rows are then ordered by latest pin time,
		// and all rows by newest message. A row pinned last week still comes before an unpinned
		// row from today.
		return rows(" order by msgList_top asc, msgList_topTimer desc, msgList_datetime desc");
	}

	public List<ChatMessageList> queryAll() {
		return rows("");
	}

	// ---- pin ----

	public void updateTop(ChatMessageList m) {
		String key = getKey(m);
		// This updates only; for a key with no row nothing changes and no listener is told.
		DatabaseManager.getInstance().execSQL("update " + TABLE + " set msgList_top=?, msgList_topTimer=? where msgList_key=?",
				new Object[]{m.getmsgList_top(), m.getMsgList_topTimer(), key});
		changed(rows(" where msgList_key=?", key));
	}

	public void updatePublicTop(String publicId, int top, long topTimer) {
		// Every row with this publicid takes the pin values, whatever its account type.
		DatabaseManager.getInstance().execSQL("update " + TABLE + " set msgList_top=?, msgList_topTimer=? where msgList_publicid=?",
				new Object[]{top, topTimer, publicId});
		changed(rows(" where msgList_publicid=?", publicId));
	}

	public void setTopState(String publicId, int top, long topTimer) {
		updatePublicTop(publicId, top, topTimer);
	}

	public void updateTopState(String from, String to, int top, long topTimer) {
		// top and topTimer bind first, then from, to, to, from for CHAT_PAIR.
		DatabaseManager.getInstance().execSQL("update " + TABLE + " set msgList_top=?, msgList_topTimer=?" + CHAT_PAIR,
				new Object[]{top, topTimer, from, to, to, from});
		changed(rows(CHAT_PAIR, from, to, to, from));
	}

	// ---- content ----

	private void clearContent(ChatMessageList m) {
		// Empties the summary of every row that shares both this publicid and this account type.
		DatabaseManager.getInstance().execSQL("update " + TABLE + " set msgList_content='' where msgList_publicid=? and msgList_account_type=?",
				new Object[]{m.getmsgList_publicid(), m.getmsgList_account_type()});
		changed(rows(" where msgList_publicid=? and msgList_account_type=?", m.getmsgList_publicid(), m.getmsgList_account_type()));
	}

	public void clearRoomSummary(ChatMessageList m) {
		clearContent(m);
	}

	public void clearLastMessage(ChatMessageList m) {
		clearContent(m);
	}

	public void updateLastMessage(String publicId, String content) {
		// Unlike clearContent, this matches publicid alone, across all account types.
		DatabaseManager.getInstance().execSQL("update " + TABLE + " set msgList_content=? where msgList_publicid=?", new Object[]{content, publicId});
		changed(rows(" where msgList_publicid=?", publicId));
	}

	// ---- deletes ----

	public void deleteChatList(ChatMessageList m) {
		String key = getKey(m);
		deleted(rows(" where msgList_key=?", key), "msgList_key=?", key);
	}

	public void deleteChatMessageList(ChatMessageList m) {
		deleteChatList(m);
	}

	public void deleteChatList(String me, String peer) {
		// CHAT_PAIR.substring(7) drops the leading " where " (seven characters), because delete
		// takes the condition without that keyword.
		deleted(rows(CHAT_PAIR, me, peer, peer, me), CHAT_PAIR.substring(7), me, peer, peer, me);
	}

	public void deleteChat(String peer, String me) {
		deleteChatList(me, peer);
	}

	public void deleteByRoomId(String roomId) {
		// Limited to GroupChat rows, so a public-account row with the same publicid is left in
		// place.
		deleted(rows(" where msgList_account_type='GroupChat' and msgList_publicid=?", roomId),
				"msgList_account_type='GroupChat' and msgList_publicid=?", roomId);
	}

	public void deleteByPublicId(String publicId) {
		deleted(rows(" where msgList_account_type='PublicAccount' and msgList_publicid=?", publicId),
				"msgList_account_type='PublicAccount' and msgList_publicid=?", publicId);
	}

	public void deleteChatItem(String publicId) {
		deleteByPublicId(publicId);
	}

	public void removeByAccountId(String publicId) {
		deleteByPublicId(publicId);
	}

	public void clearMessages() {
		// A null condition deletes every row. The cache is emptied as a whole, and the delete
		// listener is signalled once through onDoubleClick rather than once per row.
		DatabaseManager.getInstance().delete(TABLE, null, (String[]) null);
		ChatMessageListCache.getInstance().clear();
		if (deleteChatMessageListener != null) deleteChatMessageListener.onDoubleClick();
	}
}
