/*
 * Keeps group-send messages in the "dbn_GroupSendMessage" table and mirrors each new one into the
 * chat message list. insert writes the row, copies the generated id into the model, turns it into
 * a ChatMessageList with toChatMessage and hands it to ChatMessageListManager. Reads page through
 * rows newest-first and then reverse each page. The recipient list is stored as one JSON string
 * and rebuilt with Gson on read.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.ChatAccountType;
import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.chat.ChatMessageList;
import com.dorravex.OAConnect.Model.chat.groupsend.ChatGroupSendMessageModel;
import com.dorravex.OAConnect.Model.chat.groupsend.ChatGroupSendUserModel;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.im.message.DBNMsgTypeEnum;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class GroupSendMessageManager extends BaseDal {
    private static GroupSendMessageManager instance = null;

    public static GroupSendMessageManager getInstance() {
        if (instance == null) {
            instance = new GroupSendMessageManager();
        }
        return instance;
    }
    String logTag = "ChatGroupMsgSendListActivity---";
    LoginConfig loginConfig;
    public GroupSendMessageManager() {
        super("dbn_GroupSendMessage");
        // The login config is read once when the instance is built; toChatMessage reloads it on
        // each call instead of using this field.
        loginConfig = LoginConfigStore.loadLoginConfig();
    }


    /**
     * 添加单条数据
     */
    public long insert(ChatGroupSendMessageModel model) {
        long id = DatabaseManager.getInstance().insert(tableName, toContentValues(model));
        // Only a positive row id leads to a chat-list entry, so a failed insert adds nothing to
        // the conversation list.
        if (id > 0) {
            model.setId((int) id);
            ChatMessageList chatMsgList = toChatMessage(model);
            saveChatMessage(chatMsgList);
        }
        return id;
    }

    public ChatMessageList toChatMessage(ChatGroupSendMessageModel model) {
        ChatMessageList msgList = new ChatMessageList();
        // The chat entry's message id is the new row id as text, for example row 42 gives "42",
        // linking the list entry to this table's row.
        msgList.setmsg_msgid(model.getId() + "");

        msgList.setmsgList_content(model.getMessagContent());
        msgList.setmsgList_account_type(ChatAccountType.GroupSendChat.toString());
        // The sender comes from getUsername(), while msgList_username is taken from the freshly
        // loaded login config.
        msgList.setmsgList_from(getUsername());
        msgList.msgList_username = LoginConfigStore.loadLoginConfig().getUserName();
        msgList.setmsgList_to("");
        msgList.setmsgList_msgType(DBNMsgTypeEnum.text.toString());
        msgList.setmsgList_publicid("");
        msgList.setmsgList_datetime(model.getSendTimer());
        msgList.setmsgList_Source("");
        msgList.setmsgList_top(1);
        msgList.setmsgList_state(0);

        return msgList;
    }

    public void saveChatMessage(ChatMessageList messageListModel) {
        String TAG = "ChatGroupSendMessageManager=====";

        try {
            AppLogger.error(this, TAG + "save_dbn_chat_messagelist-msgList_1");
            // Failures while saving are logged and swallowed, so insert still returns the row id
            // even when the chat-list entry was not saved.
            ChatMessageListManager.getInstance().save(messageListModel);
        } catch (Exception e) {
            AppLogger.logException(this, e);
        }
    }

    /**
     * 删除全部
     */
    public void clear()
    {
        // Empties only this table; chat-list entries created by earlier inserts are not touched
        // here.
        DatabaseManager.getInstance().execSQL("delete from "+tableName);
    }

    private ContentValues toContentValues(ChatGroupSendMessageModel model) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("msgcontent", model.getMessagContent());
        initialValues.put("senduser", model.getUserModelJson());
        initialValues.put("senddate", model.getSendTimer());

        return initialValues;
    }
    /**
     * 根据分页获取
     */
    public List<ChatGroupSendMessageModel> getPage(int currentPage, int pageSize) {
        // The LIMIT offset is currentPage * pageSize: page 0 and size 20 give the newest
        // 20 rows.
        String sql = "select * from " + tableName + "  order by id desc limit ? , ?";
        AppLog.info(logTag + "---getList.SQL:" + sql);
        List<ChatGroupSendMessageModel> list = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper() {
            @Override
            public ChatGroupSendMessageModel mapRow(Cursor cursor) {
                return cursorToModel(cursor);
            }
        }, sql, new String[]{"" + (currentPage * pageSize), "" + pageSize});
        // The query returns newest-first, and reversing puts the page in ascending id order, so
        // for example ids 30..11 come back as 11..30.
        Collections.reverse(list);
        return list;
    }

    private ChatGroupSendMessageModel cursorToModel(Cursor cursor) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        ChatGroupSendMessageModel item = new ChatGroupSendMessageModel();
        item.setId(cursor.getInt(cursor.getColumnIndex("id")));
        item.setMessagContent(cursor.getString(cursor.getColumnIndex("msgcontent")));
        item.setSendTimer(cursor.getLong(cursor.getColumnIndex("senddate")));
        String userJsonData = cursor.getString(cursor.getColumnIndex("senduser"));
        // A TypeToken is needed because a plain List class carries no element type, which Gson
        // needs to build ChatGroupSendUserModel objects.
        Type listType = new TypeToken<List<ChatGroupSendUserModel>>() {
        }.getType();


        List<ChatGroupSendUserModel> users = gson.fromJson(userJsonData, listType);
        item.setUserModelList(users);

        return item;
    }


}
