/*
 * Stores group chat messages in the dbn_groupchat_message table and keeps the matching chat-list
 * summary, managed by ChatMessageListManager, in step with it. An insert converts a
 * ChatRoomMessage to ContentValues and writes the row. It then reads the row back by msg_msgid to
 * build a ChatMessageList summary and saves that summary. State updates and deletes also push
 * changes to the summary; a delete rebuilds it from the room's highest-id remaining row. Every
 * query maps rows through one shared Cursor parser, and the paged and media queries add
 * validMsgFilter to hide ordinary messages whose sender equals their receiver.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.ChatAccountType;
import com.dorravex.OAConnect.Data.ImagePathSource;
import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.chat.ChatMessageList;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.im.message.DBNMsgTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

import java.util.Collections;
import java.util.List;

/**
 * 群聊消息表
 */
public class GroupChatMessageManager extends BaseDal{
	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static GroupChatMessageManager instance = null;

	public GroupChatMessageManager() {
		// Passes this manager's table name to BaseDal; the methods below also name the same table
		// directly in their SQL.
		super("dbn_groupchat_message");
	}
	
	public static GroupChatMessageManager getInstance() {
		if(instance==null)
		{
			instance = new GroupChatMessageManager();
		}
		return instance;
	}
	/*
	 * 向数据库插入 聊天消息表
	 */
	public long insertMessage(ChatRoomMessage model) {
		ContentValues initialValues = new ContentValues();
		initialValues =  toContentValues(model);
		long long_id = DatabaseManager.getInstance().insert("dbn_groupchat_message",initialValues);
		if (long_id > 0){
			//插入聊天消息列表表
			ChatMessageList chatMsgListModel = toChatMessageList(model);
			// Reads the stored row back so the summary carries the saved msg_state instead of the
			// 0 that toChatMessageList sets.
			ChatRoomMessage chatRoomMsg = findByMsgId(model.getmsg_msgid());
			if(chatRoomMsg!=null){
				chatMsgListModel.setmsgList_state(chatRoomMsg.getmsg_state());
			}
			saveMessageList(chatMsgListModel);
		}
		return  long_id;
	}

	/**
	 * Same flow as insertMessage, but it keeps the unread count already held for this conversation
	 * and saves with isRef set to false.
	 */
	public long insertMessageWithUnread(ChatRoomMessage model) {
		ContentValues initialValues = new ContentValues();
		initialValues = toContentValues(model);
		long long_id = DatabaseManager.getInstance().insert("dbn_groupchat_message", initialValues);
		if (long_id > 0) {

			//插入聊天消息列表表
			ChatMessageList chatMsgListModel = toChatMessageList(model);
			ChatRoomMessage chatRoomMsg = findByMsgId(model.getmsg_msgid());
			if (chatRoomMsg != null) {
				chatMsgListModel.setmsgList_state(chatRoomMsg.getmsg_state());
			}

			// 保留缓存中的未读数
			ChatMessageList chatMessageList = ChatMessageListManager.getInstance().getCached(ChatMessageListManager.getInstance().buildCacheKey(chatMsgListModel));
			if (chatMessageList != null) {
				chatMsgListModel.setmsgList_UnReadCount(chatMessageList.getmsgList_UnReadCount());
			}

			saveMessageListWithRef(chatMsgListModel, false);
		}
		return long_id;
	}

	/**
	 * Maps a group message onto a chat-list row: the room id becomes msgList_publicid, the account
	 * type is GroupChat and msgList_top is 1.
	 */
	public ChatMessageList toChatMessageList(ChatRoomMessage model) {
		ChatMessageList chatMsgList = new ChatMessageList();
		chatMsgList.setmsg_msgid(model.getmsg_msgid());
		chatMsgList.setmsgList_property(model.getmsg_property());
		chatMsgList.setmsgList_content(model.getmsg_content());
		chatMsgList.setmsgList_account_type(ChatAccountType.GroupChat.toString());
		chatMsgList.setmsgList_from(model.getmsg_from());
		chatMsgList.setmsgList_to(model.getmsg_to());
		chatMsgList.setmsgList_msgType(model.getmsg_msgtype().getName());
		chatMsgList.setmsgList_publicid(model.msg_roomid);
		chatMsgList.setmsgList_datetime(model.getmsg_datetime());
		// String concatenation turns the source into text, so a null source becomes the text
		// "null".
		chatMsgList.setmsgList_Source(model.getmsg_source() + "");
		chatMsgList.setmsgList_top(1);

		// Types that report isMessage collapse to the generic msg list type; any other type keeps
		// its own name.
		if (model.getmsg_msgtype().isMessage()) {
			chatMsgList.setmsgList_type(NxinChatMessageTypeEnum.msg.getName());
		} else {
			chatMsgList.setmsgList_type(model.getmsg_msgtype().getName());
		}

		// Both branches end with the summary state at 0; insertMessage and insertMessageWithUnread
		// replace it afterwards with the stored row's state.
		if (model.getmsg_source().equals("1")) {
			chatMsgList.setmsgList_state(0);
		}else{
			chatMsgList.setmsgList_state(model.getmsg_state());
			chatMsgList.setmsgList_state(0);
		}
		return chatMsgList;
	}

	// 保存一条消息状态和内容
	public void saveMessageList(ChatMessageList chatMsgList) {
		// Exceptions from the summary save are logged and swallowed, so the message row that was
		// already inserted stays and the caller still gets its row id.
		try{
			AppLogger.debug(this, "save_dbn_chat_messagelist-msgList_1");
			ChatMessageListManager.getInstance().saveChatList(chatMsgList);
		}
		catch (Exception ext)
		{
			AppLogger.logException(this,ext);
		}
	}

	// 保存一条消息状态和内容
	public void saveMessageListWithRef(ChatMessageList chatMsgList, boolean isRef) {
		try {
			AppLogger.debug(this, "save_dbn_chat_messagelist-msgList_1");
			ChatMessageListManager.getInstance().saveChatListWithRef(chatMsgList, isRef);
		} catch (Exception ext) {
			AppLogger.logException(this, ext);
		}
	}


	public int updateMsgIsRead(String msg_msgid, int msg_isRead) {
		return updateReadState(msg_msgid, msg_isRead);
	}

	public int updateMsgState(String msg_msgid, int msg_state) {
		return updateState(msg_msgid, msg_state);
	}

	/** Newest first (queryMessages). */
	public List<ChatRoomMessage> loadRecentMessages(String msg_roomid, int fromIndex, int pageSize) {
		return queryMessages(msg_roomid, fromIndex, pageSize);
	}

	public List<ChatRoomMessage> loadMessagesAsc(String msg_roomid, int fromIndex, int pageSize) {
		return loadMessagesAscending(msg_roomid, fromIndex, pageSize);
	}

	/**
	 * Stores the read flag as text and returns 1 when a row with this msg_msgid changed, or -1
	 * when none matched or the update threw; the chat-list summary is not touched.
	 */
	public int updateReadState(String msg_msgid,int msg_isRead) {
		ContentValues initialValues = new ContentValues();
		try {
			int RowIndex = -1;
			try {
				initialValues.put("msg_isRead",msg_isRead+"");
				
				int insertcounts = DatabaseManager.getInstance().update("dbn_groupchat_message", initialValues, "msg_msgid=?", new String[]{"" + msg_msgid});
				if(insertcounts>0)
				{
					RowIndex = 1;
				}
			} 
			catch(Exception ext)
			{
				ext.printStackTrace();
			}  
			return RowIndex;
		} finally {
		}
	}
	
	/**
	 * 根据消息id，更新消息状态
	 * @param msg_msgid
	 * @param msg_state
	 */
	public synchronized int updateState(String msg_msgid,int msg_state)
	{
		ContentValues initialValues = new ContentValues();
		int RowIndex = -1;
		try {
			initialValues.put("msg_state", msg_state);
			int insertcounts = DatabaseManager.getInstance().update("dbn_groupchat_message", initialValues,"msg_msgid=?",new String[]{""+msg_msgid});
			if(insertcounts>0)
			{
				RowIndex = 1;
				ChatMessageListManager.getInstance().updateState(msg_msgid,msg_state);
			}
		}
		catch(Exception ext)
		{
			// Logs the id and the requested state before printing the stack trace; the method then
			// returns -1.
			Log.d("UpdateState","ChatRoomMessage-4消息发送状态-ext-msg_msgid="+msg_msgid+";msgList_stat="+msg_state);
			ext.printStackTrace();
		}
		
	   return RowIndex;
	}
	
	/*
	 * 更改全部发送状态中的消息
	 */
	public int resetSendingStates() {
		ContentValues initialValues = new ContentValues();
		try {
			int RowIndex = -1;
			try {
				initialValues.put("msg_state","1");
				
				int insertcounts = DatabaseManager.getInstance().update("dbn_groupchat_message", initialValues, "msg_state='2'" , null);
				RowIndex =insertcounts;
			} 
			catch(Exception ext)
			{
				ext.printStackTrace();
			}  
			return RowIndex;
		} finally {
		}
	}
			
	/*
	 * 更新消息url
	 */
	public int updateUrl(String msg_msgid,String msg_url) {
		ContentValues initialValues = new ContentValues();
		int RowIndex = -1;
		initialValues.put("msg_url",msg_url);
		
		int insertcounts = DatabaseManager.getInstance().update("dbn_groupchat_message", initialValues, "msg_msgid=?", new String[]{"" + msg_msgid});
		if(insertcounts>0)
		{
			RowIndex = 1;
		}
		
		return RowIndex;
	}
	
	/*
	 * 更新消息path
	 */
	public int updatePath(String msg_msgid,String filePath) {
		ContentValues initialValues = new ContentValues();
		int RowIndex = -1;
		initialValues.put("msg_path",filePath);
		
		int insertcounts = DatabaseManager.getInstance().update("dbn_groupchat_message", initialValues, "msg_msgid=?", new String[]{"" + msg_msgid});
		if(insertcounts>0)
		{
			RowIndex = 1;
		}
		
		return RowIndex;
	}
	/*
	* 根据消息Id删除消息
	* */
	public void deleteMessage(String msg_msgId){
		try {
			ChatRoomMessage msg_model = this.findByMsgId(msg_msgId);
			DatabaseManager.getInstance().delete("dbn_groupchat_message","msg_msgid",msg_msgId);
			refreshRoomSummary(msg_model);
		}catch (Exception ext){
			ext.printStackTrace();
		}
	}

	/**
	 * Removes every row of the room and returns DatabaseManager's result; unlike deleteMessage it
	 * does not rebuild the chat-list summary.
	 */
	public int deleteRoomMessages(String msg_roomid) {
		String strField = " msg_roomid=? ";
		String[] strFieldValueList = new String[] {msg_roomid};
		return DatabaseManager.getInstance().delete("dbn_groupchat_message",strField, strFieldValueList);
	}

	// 删除消息后，用群里最新的一条消息更新会话列表，没有消息则清空内容
    private void refreshRoomSummary(ChatRoomMessage msg_model) {
		// Example: if the room has 0 rows left, the summary content is cleared. If rows remain,
		// the row with the highest msg_id is mapped and saved as the new summary.
		ChatMessageList model = new ChatMessageList();
		model.setmsgList_publicid(msg_model.getmsg_roomid());
		model.setmsgList_account_type(ChatAccountType.GroupChat.toString());
        // Neither countRoomMessages nor findLatestByRoomId applies validMsgFilter, so the summary
        // can come from a row that the paged queries hide.
        if (this.countRoomMessages(msg_model.getmsg_roomid()) <= 0){
			model.setmsgList_content("");
			ChatMessageListManager.getInstance().clearRoomSummary(model);
        }else{
			ChatRoomMessage chatmodel = this.findLatestByRoomId(msg_model.getmsg_roomid());
			// Covers the case where a row disappears between the count and the fetch; the summary
			// is then cleared as if the room were empty.
			if(chatmodel != null){
				model = this.toChatMessageList(chatmodel);

				AppLogger.debug(this, "save_dbn_chat_messagelist-msgList_2");
				ChatMessageListManager.getInstance().saveChatList(model);
			}else{
				model.setmsgList_content("");
				ChatMessageListManager.getInstance().clearRoomSummary(model);
			}
        }
    }
/*
 * 将消息转换为插入数据库的值
 */
	private ContentValues toContentValues(ChatRoomMessage model) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("msg_conten", model.getmsg_content());
		initialValues.put("msg_msgid", model.getmsg_msgid());
		initialValues.put("msg_from", model.getmsg_from());
		initialValues.put("msg_to", model.getmsg_to());
		initialValues.put("msg_url", model.getmsg_url());
		initialValues.put("msg_isRead", model.getmsg_isRead());
		initialValues.put("msg_msgtype", model.getmsg_msgtype().getName());
		initialValues.put("msg_roomid", model.msg_roomid);
		initialValues.put("msg_datetime", model.getmsg_datetime());
		initialValues.put("msg_source", model.getmsg_source());
		initialValues.put("msg_property", model.getmsg_property());
		initialValues.put("msg_path", model.getmsg_path());
		initialValues.put("msg_state", model.getmsg_state());
		initialValues.put("msg_type", model.getmsg_type());
		initialValues.put("msg_body", model.msg_body);
		initialValues.put("msg_topic", model.msg_topic);
		initialValues.put("msg_toJID", model.msg_toJID);
		initialValues.put("msg_fromJID", model.msg_fromJID);
		initialValues.put("msg_fromName", model.getmsg_fromName());
		initialValues.put("msg_fromIcon", model.getmsg_fromIcon());
		initialValues.put("msg_size", model.getmsg_size());
		initialValues.put("msg_gifpath", model.getmsg_gifPath());
		initialValues.put("msg_ratio", model.getMsg_videoRatio());

		return initialValues;
	}

	/**
	 * Returns the single row with this msg_msgid, mapped by the shared parser; insertMessage and
	 * deleteMessage depend on it.
	 */
	public ChatRoomMessage findByMsgId(String msg_msgid) {
		ChatRoomMessage ChatRoomMessage_model = DatabaseManager.getInstance().querySingle(
				new DatabaseManager.RowMapper() {

					@Override
					public Object mapRow(Cursor cursor) {
						return parseMessage(cursor);
					}

					// The qualified call reaches the outer private parser. An unqualified call
					// here would resolve to this same inner method and recurse without end.
					public ChatRoomMessage parseMessage(Cursor cursor) {
						return GroupChatMessageManager.this.parseMessage(cursor);
					}
				}, "select  * from dbn_groupchat_message where  msg_msgid=? ", new String[] { msg_msgid });

		return ChatRoomMessage_model;
	}



	/**
	 * 查询群里最新的一条消息
	 * @param roomid
	 */
	public ChatRoomMessage findLatestByRoomId(final String roomid) {

		ChatRoomMessage ChatRoomMessage_model = DatabaseManager.getInstance().querySingle(
				new DatabaseManager.RowMapper() {

					@Override
					public Object mapRow(Cursor cursor) {
						return parseMessage(cursor);
					}

					public ChatRoomMessage parseMessage(Cursor cursor) {
						return GroupChatMessageManager.this.parseMessage(cursor);
					}
				}, "select  * from dbn_groupchat_message where msg_roomid=? " +
						"order by   msg_id desc  LIMIT 1 ", new String[] { roomid });

		return ChatRoomMessage_model;
	}

	/*
	 * 分页查询聊天消息
	 */
	public List<ChatRoomMessage> queryMessages(String msg_roomid,int fromIndex, int PageSize)
	{
		if (StringUtil.isEmpty(msg_roomid)) {
			return null;
		}
		List<ChatRoomMessage> list = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper() {
					@Override
					public Object mapRow(Cursor cursor) {
						return parseMessage(cursor);
					}
					public ChatRoomMessage parseMessage(Cursor cursor)
					{
						return GroupChatMessageManager.this.parseMessage(cursor);
					}
				},
				 "select * from dbn_groupchat_message where msg_roomid=? and "+GroupChatMessageManager.validMsgFilter+"order by cast(msg_datetime as long) desc limit ? , ? ", new String[] {"" + msg_roomid,"" + fromIndex, "" + PageSize });
		
		// Reverses the page, so the oldest of the selected messages comes first.
		Collections.reverse(list);
		return  list;
	}

	/*
	 * 分页查询聊天消息 （顺序查询）
	 */
	public List<ChatRoomMessage> loadMessagesAscending(String msg_roomid,int fromIndex, int PageSize)
	{
		if (StringUtil.isEmpty(msg_roomid)) {
			return null;
		}
		List<ChatRoomMessage> list = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper() {
					@Override
					public Object mapRow(Cursor cursor) {
						return parseMessage(cursor);
					}
					public ChatRoomMessage parseMessage(Cursor cursor)
					{
						return GroupChatMessageManager.this.parseMessage(cursor);
					}
				},
				"select * from dbn_groupchat_message where msg_roomid=? and "+GroupChatMessageManager.validMsgFilter+" order by cast(msg_datetime as long) asc limit ? , ? ", new String[] {"" + msg_roomid,"" + fromIndex, "" + PageSize });
		
		return  list;
	}

	/**
	 * Returns every row of the room with msg_id at or above the given id. The query has no limit,
	 * no order clause and no validMsgFilter.
	 */
	public List<ChatRoomMessage> loadMessagesFromId(String msg_roomid, int msg_id) {

		if (StringUtil.isEmpty(msg_roomid)) {
			return null;
		}

		List<ChatRoomMessage> list = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper() {
					@Override
					public Object mapRow(Cursor cursor) {
						return parseMessage(cursor);
					}

					public ChatRoomMessage parseMessage(Cursor cursor) {
						return GroupChatMessageManager.this.parseMessage(cursor);
					}
				},
				"select * from dbn_groupchat_message where msg_roomid=? and msg_id>=?", new String[] {"" + msg_roomid,"" + msg_id });

		return  list;
	}

	/**
	 * Pages backwards by msg_id from maxID. Example: maxID 500, fromIndex 0 and PageSize 20 select
	 * the 20 highest ids up to 500 and return them in ascending order.
	 */
	public List<ChatRoomMessage> loadMessagesBeforeId(String msg_roomid,int fromIndex, int PageSize, int maxID)
	{
		if (StringUtil.isEmpty(msg_roomid)) {
			return null;
		}

		List<ChatRoomMessage> list = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper() {
					@Override
					public Object mapRow(Cursor cursor) {
						return parseMessage(cursor);
					}
					public ChatRoomMessage parseMessage(Cursor cursor)
					{
						return GroupChatMessageManager.this.parseMessage(cursor);
					}
				},
				"select * from dbn_groupchat_message where  msg_roomid=? and " +
						GroupChatMessageManager.validMsgFilter +
						" and msg_id<=?   " +
						"order by msg_id desc limit ? , ? ", new String[] {"" + msg_roomid, "" + maxID, "" + fromIndex, "" + PageSize });

		// The null check guards the reverse call against a null result from queryList.
		if(list!=null) {
			Collections.reverse(list);
		}

		return  list;
	}

	/**
	 * Lists image paths for a room, oldest first. The path option prefers the local file and the
	 * other options always take msg_url.
	 */
	public List<String> listImagePaths(String msg_roomid, final ImagePathSource type)
    {
		if (StringUtil.isEmpty(msg_roomid)) {
			return null;
		}

		List<String> imageFileList = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper() {

					@Override
					public Object mapRow(Cursor cursor) {
						return readImagePath(cursor);
					}

					public String readImagePath(Cursor cursor) {
						String imagePath = "";

						try {
							if (type.equals(ImagePathSource.path)) {
								// Rows whose msg_source is "0" use msg_path, and any other source
								// uses msg_url; an empty result then falls back to msg_url.
								if (cursor.getString(cursor.getColumnIndex("msg_source")).equals("0")) {
									imagePath = cursor.getString(cursor.getColumnIndex("msg_path"));
								} else {
									imagePath = cursor.getString(cursor.getColumnIndex("msg_url"));
								}

								if (StringUtil.isEmpty(imagePath)) {
									imagePath = cursor.getString(cursor.getColumnIndex("msg_url"));
								}
							} else {
								imagePath = cursor.getString(cursor.getColumnIndex("msg_url"));
							}
							AppLogger.info(this, imagePath);

						} catch (Exception e) {
							AppLogger.debug("ChatMessateManager", e.toString());
							imagePath = "";
						}
						return imagePath;
					}
				}, "select * from dbn_groupchat_message where  msg_roomid=? " +
						" and msg_msgtype=? " +
						"  and "+GroupChatMessageManager.validMsgFilter+"" +
						"  order by msg_id desc ",
				new String[] {"" + msg_roomid.toString(),"" + DBNMsgTypeEnum.img.toString() });

		// The query orders by descending msg_id, and this reverse makes the list ascending.
		Collections.reverse(imageFileList);

		return imageFileList;


    }

	/**
	 * Same selection rules as listImagePaths, applied to video rows, whose type name comes from
	 * NxinChatMessageTypeEnum rather than DBNMsgTypeEnum.
	 */
	public List<String> listVideoPaths(String msg_roomid, final ImagePathSource type)
	{

		if (StringUtil.isEmpty(msg_roomid)) {
			return null;
		}

		List<String> imageFileList = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper() {

					@Override
					public Object mapRow(Cursor cursor) {
						return readImagePath(cursor);
					}

					public String readImagePath(Cursor cursor) {
						String videoPath = "";

						try {
							if (type.equals(ImagePathSource.path)) {
								if (cursor.getString(cursor.getColumnIndex("msg_source")).equals("0")) {
									videoPath = cursor.getString(cursor.getColumnIndex("msg_path"));
								} else {
									videoPath = cursor.getString(cursor.getColumnIndex("msg_url"));
								}

								if (StringUtil.isEmpty(videoPath)) {
									videoPath = cursor.getString(cursor.getColumnIndex("msg_url"));
								}
							} else {
								videoPath = cursor.getString(cursor.getColumnIndex("msg_url"));
							}
							AppLogger.info(this, videoPath);

						} catch (Exception e) {
							AppLogger.debug("ChatMessateManager", e.toString());
							videoPath = "";
						}
						return videoPath;
					}
				}, "select * from dbn_groupchat_message where  msg_roomid=?  " +
						" and msg_msgtype=? " +
						"  and "+GroupChatMessageManager.validMsgFilter+"" +
						"  order by msg_id desc ",
				new String[] {"" + msg_roomid.toString(),"" + NxinChatMessageTypeEnum.video.toString() });

		Collections.reverse(imageFileList);

		return imageFileList;

	}

	

	/**
	 * Counts all rows of the room without validMsgFilter; refreshRoomSummary uses this count to
	 * decide whether to clear the summary.
	 */
	public int countRoomMessages(String msg_roomid)
	{
		int count = DatabaseManager.getInstance().queryCount(
				"select count(*)  from  dbn_groupchat_message where   msg_roomid=?    ",
				new String[] { "" + msg_roomid });
		return  count;
	}
	

	/**
	 * Returns the highest msg_id among the room's filtered rows, read through queryCount as a
	 * single number.
	 */
	public int findMaxMsgId(String msg_roomid)
	{
		int count = DatabaseManager.getInstance().queryCount(
				"select max(msg_id)  from  dbn_groupchat_message where   msg_roomid=?   and "+GroupChatMessageManager.validMsgFilter+"  ",
				new String[] { "" + msg_roomid });
		return  count;
	}

	// 排除发送者与接收者相同的普通消息
	static String validMsgFilter=" ((msg_from!=msg_to and msg_from is not null and msg_to is not null) or (" +
		" msg_from is  null or msg_to is  null) or " +
				" msg_type!='msg' ) ";

	
    /**
     * Searches msg-type rows in every room for the value anywhere in the content, highest msg_id
     * first; any % or _ in the value act as LIKE wildcards.
     */
    public List<ChatRoomMessage> searchMessages(String value){
    	String strField =
    		"msg_conten like ? and msg_type='msg'" ;
		return this.queryMessages(strField, new String[] { "%" + value + "%" },"msg_id");
    }
	
	/**
	 * 根据数据表字段的条件查找
	 */
    public List<ChatRoomMessage> queryMessages(String strField, String[] strFieldValueList,String order) {
        String sql = "select * from ";
		sql = sql + "dbn_groupchat_message " + (strField.equals("") ? "" : " where  " + strField + " ")
				+ (order.equals("") ? "" : "order by  " + order + " desc");
		List<ChatRoomMessage> list = DatabaseManager.getInstance().queryList(
				new DatabaseManager.RowMapper() {
					@Override
					public Object mapRow(Cursor cursor) {
						ChatRoomMessage model = parseMessage(cursor);
						return model;
					}

					public ChatRoomMessage parseMessage(Cursor cursor) {
						return GroupChatMessageManager.this
								.parseMessage(cursor);
					}

				}, sql, strFieldValueList);
		return  list;
	}

	/**
	 * Reads each column by name, so it depends on the column list written by toContentValues; the
	 * last three fields are set directly on the model.
	 */
	private ChatRoomMessage parseMessage(Cursor cursor) {
		ChatRoomMessage model = new ChatRoomMessage();
		model.setmsg_id(cursor.getInt(cursor.getColumnIndex("msg_id")));
		model.setmsg_content(StringUtil.clean(cursor.getString(cursor.getColumnIndex("msg_conten"))));
		model.setmsg_msgid(cursor.getString(cursor.getColumnIndex("msg_msgid")));
		model.setmsg_from(cursor.getString(cursor.getColumnIndex("msg_from")));
		model.setmsg_to(cursor.getString(cursor.getColumnIndex("msg_to")));
		model.setmsg_url(cursor.getString(cursor.getColumnIndex("msg_url")));
		model.setmsg_isRead(cursor.getString(cursor.getColumnIndex("msg_isRead")));
		// Converts the stored type name back into an enum value through
		// NxinChatMessageTypeEnum.getEnum.
		model.setmsg_msgtype(NxinChatMessageTypeEnum.getEnum(cursor
				.getString(cursor
						.getColumnIndex("msg_msgtype"))));
		model.setmsg_roomid(cursor.getString(cursor
				.getColumnIndex("msg_roomid")));
		model.setmsg_datetime(cursor.getLong(cursor.getColumnIndex("msg_datetime")));
		model.setmsg_source(cursor.getString(cursor.getColumnIndex("msg_source")));
		model.setmsg_property(cursor.getString(cursor.getColumnIndex("msg_property")));
		model.setmsg_path(cursor.getString(cursor.getColumnIndex("msg_path")));
		model.setmsg_state(cursor.getInt(cursor.getColumnIndex("msg_state")));
		model.setmsg_type(cursor.getString(cursor.getColumnIndex("msg_type")));
		model.setmsg_body(cursor.getString(cursor.getColumnIndex("msg_body")));
		model.setmsg_topic(cursor.getString(cursor.getColumnIndex("msg_topic")));
		model.setmsg_toJID(cursor.getString(cursor.getColumnIndex("msg_toJID")));
		model.setmsg_fromJID(cursor.getString(cursor.getColumnIndex("msg_fromJID")));
		model.setmsg_fromName(cursor.getString(cursor.getColumnIndex("msg_fromName")));
		model.setmsg_fromIcon(cursor.getString(cursor.getColumnIndex("msg_fromIcon")));
		model.msg_size = cursor.getString(cursor.getColumnIndex("msg_size"));
		model.msg_gifPath = cursor.getString(cursor.getColumnIndex("msg_gifpath"));
		model.msg_videoRatio = cursor.getString(cursor.getColumnIndex("msg_ratio"));
		return model;
	}
}
