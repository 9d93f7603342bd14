/*
 * Keeps group chat rooms in the local dbn_group_room table and mirrors them in a static in-memory
 * map keyed by room id. getInstance creates one shared instance on first use, and its constructor
 * fills the map from every stored row, but only while BaseDal reports a non-empty username. Writes
 * go through DatabaseManager: save chooses between insert and update by asking exists, the
 * single-field update methods change one or two columns by room id, and saveAll and deleteAll run
 * their work inside one transaction callback. Every read passes rows through fromCursor, which
 * shortens topics and fills member counts when the query supplies them. Optional listeners are
 * called on insert through save and on removal through delete.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.callback.ChatRoomCallback;
import com.dorravex.OAConnect.callback.ChatRoomListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatRoomDal extends BaseDal {

    /**
     * Called by save before it inserts a room that exists did not find; skipped while null.
     */
    private ChatRoomCallback addListener;
    /**
     * Set through setDeleteListener and called by delete only after at least one row was removed;
     * deleteRoom and deleteAll never call it.
     */
    private ChatRoomListener deleteListener;
    private static ChatRoomDal instance = null;
    /**
     * Static cache keyed by room_roomid. Each constructor call replaces it with a fresh map, so it
     * holds only what the latest loadCache put in, and none of the write methods here change it.
     */
    public static HashMap<String, ChatRoomModel> chatRooms;

    public ChatRoomDal() {
        super();
        // The map must exist before loadCache runs, since loadCache fills it.
        chatRooms = new HashMap<String, ChatRoomModel>();
        loadCache();
    }

    public static ChatRoomDal getInstance() {
        if (instance == null) {
            instance = new ChatRoomDal();
        }
        return instance;
    }

    private void loadCache() {
        // With an empty username nothing is read and the map stays empty.
        if (!getUsername().equals("")) {
            List<ChatRoomModel> ChatRoomModelList = getAll();
            for (ChatRoomModel chatRoom : ChatRoomModelList) {
                // Rows arrive ordered by topic; if two rows share a room id, the later one
                // replaces the earlier entry.
                chatRooms.put(chatRoom.getroom_roomid(), chatRoom);
            }
        }
    }

    /**
     * 保存群：不存在时插入，否则更新
     */
    public long save(ChatRoomModel frag) {
        long result;
        // exists only counts rows whose state is null or 0, so a stored room in any other state,
        // such as one set to "1" by markClosed, takes the insert path instead of update.
        if (!exists(frag.getroom_roomid())) {
            ContentValues initialValues = new ContentValues();
            initialValues = toContentValues(frag);
            //添加回调
            if (addListener != null)
                addListener.onChatRoomLoaded(frag);
            // The add listener has already been called before this insert, whatever its outcome.
            result = DatabaseManager.getInstance().insertTable("dbn_group_room", initialValues);
        } else {
            result = update(frag);
        }
        return result;
    }

    /**
     * Overwrites all mapped columns of the row with a matching room_roomid. Returns the room_id of
     * the model passed in (not one read from the table) when at least one row changed, otherwise
     * -1, and also -1 after a logged exception.
     */
    public long update(ChatRoomModel acm) {
        long RowIndex = -1;
        try {

            ContentValues initialValues = new ContentValues();
            initialValues = toContentValues(acm);

            int status = DatabaseManager.getInstance().updateTable("dbn_group_room", initialValues, "room_roomid=?", new String[]{acm.getroom_roomid()});
            if (status > 0) {
                RowIndex = acm.room_id;
            }
        } catch (Exception ext) {
            AppLog.error("------------->CustomerDAL_Add_Ex=" + ext.toString());
        }
        return RowIndex;
    }

    /**
     * Writes the new topic and its pinyin form together so that pinyin searches match the new
     * name. Returns 1 when a row changed, or -1 when no row matched or the update threw.
     */
    public long updateTopic(String roomid, String chatRoomName) {
        long RowIndex = -1;
        ContentValues initialValues = new ContentValues();
        String PY = StringUtil.toPinyin(chatRoomName);
        initialValues.put("room_pingyin", PY);
        initialValues.put("room_topic", chatRoomName);
        try {
            int	status = DatabaseManager.getInstance().updateTable("dbn_group_room", initialValues, "room_roomid=?", new String[]{roomid});
            if (status > 0) {
                RowIndex = 1;
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        return RowIndex;
    }


    /**
     * Sets room_state as given; any value other than null or 0 makes exists and searchVisible
     * ignore the room. Returns 1 or -1 as updateTopic does.
     */
    public long updateState(String roomid, String state) {
        long RowIndex = -1;
        ContentValues initialValues = new ContentValues();
        initialValues.put("room_state", state);
        try {
            int status = DatabaseManager.getInstance().updateTable("dbn_group_room", initialValues, "room_roomid=?", new String[]{roomid});
            if (status > 0) {
                RowIndex = 1;
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        return RowIndex;
    }


    /**
     * Refreshes only the pinyin column from the given name and leaves room_topic unchanged; 1 on a
     * changed row, -1 otherwise.
     */
    public long updatePinyin(String roomid, String chatRoomName) {
        long RowIndex = -1;
        ContentValues initialValues = new ContentValues();
        String PY = StringUtil.toPinyin(chatRoomName);
        AppLogger.debug("UpdateChatRoomNamePY", "chatRoomName:" + chatRoomName + ";PY:" + PY);
        initialValues.put("room_pingyin", PY);
        try {
            int status = DatabaseManager.getInstance().updateTable("dbn_group_room", initialValues, "room_roomid=?", new String[]{roomid});
            if (status > 0) {
                RowIndex = 1;
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        return RowIndex;
    }


    public long updateHeadIco(String roomid, String ico_path) {
        long RowIndex = -1;
        ContentValues initialValues = new ContentValues();
        initialValues.put("room_headico", ico_path);

        try {
            // The old icon path has to be read and its file removed before the update, because
            // afterwards the row holds only the new path. The file is deleted even if the update
            // then matches no row.
            deleteHeadIcon(roomid);
            int status = DatabaseManager.getInstance().updateTable("dbn_group_room", initialValues, "room_roomid=?", new String[]{roomid});
            if (status > 0) {
                RowIndex = 1;
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        return RowIndex;
    }

    /**
     * Removes the image file named by the room's current room_headico. A missing room, a blank
     * path or an absent file does nothing. An exception, including the one from trim on a null
     * path, is logged and not rethrown.
     */
    public void deleteHeadIcon(String roomid) {
        try {
            ChatRoomModel model = findByRoomId(roomid);
            if (model != null && !model.room_headico.trim().equals("")) {
                File headIconFile = new File(model.room_headico);
                if (headIconFile.exists()) {
                    headIconFile.delete();
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(this, ex);
        }
    }

    /**
     * Removes the room's row and tells deleteListener, but only when a row was actually deleted;
     * an empty id returns 0 without touching the database.
     */
    public int delete(String RoomID) {
        int index = 0;
        if (StringUtil.isEmpty(RoomID)) {
            return index;
        }
        index = DatabaseManager.getInstance().deleteTable("dbn_group_room", "room_roomid=?", new String[]{"" + RoomID});
        //通知删除
		if (index > 0 && deleteListener != null)
			deleteListener.onChatRoomRemoved(RoomID);
		return index;
    }

    /**
     * Same deletion as delete, but without notifying deleteListener; saveAll uses it to clear rows
     * before rewriting them.
     */
    public int deleteRoom(String RoomID) {
        int index = 0;
        if (StringUtil.isEmpty(RoomID)) {
            return index;
        }
        index = DatabaseManager.getInstance().deleteTable("dbn_group_room", "room_roomid=?", new String[]{"" + RoomID});
        return index;
    }

    /**
     * Sets room_state to "1", which drops the room from exists and searchVisible results. Returns
     * 1 if a row changed, -1 otherwise.
     */
    public int markClosed(String roomid) {
        int RowIndex = -1;
        ContentValues initialValues = new ContentValues();
        initialValues.put("room_state", "1");

        try {
            int status = DatabaseManager.getInstance().updateTable("dbn_group_room", initialValues, "room_roomid=?", new String[]{roomid});
            if (status > 0) {
                RowIndex = 1;
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        return RowIndex;
    }


    /**
     * Maps every column except room_id, which the model carries but is not written. The model's
     * qcode URL is stored in the room_ocr column, and fromCursor reads it back into the same
     * field.
     */
    private ContentValues toContentValues(ChatRoomModel dbn_group_room) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("room_roomid", dbn_group_room.room_roomid);
        initialValues.put("room_topic", dbn_group_room.room_topic);
        initialValues.put("room_createuser", dbn_group_room.room_createuser);
        initialValues.put("room_headico", dbn_group_room.room_headico);
        initialValues.put("room_state", dbn_group_room.room_state);
        initialValues.put("room_pingyin", dbn_group_room.room_pingyin);
        initialValues.put("room_ocr", dbn_group_room.getRoom_qcode_url());

        AppLogger.debug("UpdateChatRoomNamePY", "chatRoomName:" + dbn_group_room.getroom_topic() + ";PY:" + dbn_group_room.room_pingyin + "orc---" + dbn_group_room.getRoom_qcode_url());

        return initialValues;
    }

    /**
     * Lists rooms whose topic or pinyin contains the text, each with its number of
     * dbn_group_member rows from the left join (0 for a room without members), ordered by topic.
     * Searching "ab" binds "%ab%" to both placeholders. The membercount alias is what makes
     * fromCursor set room_membercount.
     */
    public List<ChatRoomModel> search(String sarchvalue) {

        List<ChatRoomModel> ChatRoomlist = null;
        String strfield = "r1.room_id,r1.room_roomid,r1.room_topic,r1.room_createuser,r1.room_headico,r1.room_state,r1.room_pingyin,r1.room_ocr";
        String strSQL = "select " + strfield + ",count(r2.member_id) as membercount from  dbn_group_room r1 left join dbn_group_member r2  on r1.room_roomid=r2.member_roomid where  r1.room_topic like ? or  r1.room_pingyin like ?  and (r1.room_state is null or r1.room_state=0)  group by " + strfield + " order by r1.room_topic asc ";
        AppLog.error(strSQL);
        ChatRoomlist = DatabaseManager.getInstance().getRowMapperList(new DatabaseManager.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, strSQL, new String[]{"%" + sarchvalue + "%", "%" + sarchvalue + "%"});


        return ChatRoomlist;
    }


    /**
     * Returns every row in any state, ordered by topic; loadCache builds the cache from this list.
     */
    public List<ChatRoomModel> getAll() {
        List<ChatRoomModel> ChatRoomlist = new ArrayList<ChatRoomModel>();
        ChatRoomlist = DatabaseManager.getInstance().getRowMapperList(new DatabaseManager.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, "select * from dbn_group_room " + "  order by room_topic asc ", null);

        return ChatRoomlist;
    }


    /**
     * The 1=1 condition filters nothing, so this returns the same rows as getAll, whatever their
     * room_state.
     */
    public List<ChatRoomModel> getAllVisible() {

        List<ChatRoomModel> ChatRoomlist = new ArrayList<ChatRoomModel>();
        ChatRoomlist = DatabaseManager.getInstance().getRowMapperList(new DatabaseManager.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, "select * from dbn_group_room where 1=1  order by room_topic asc ", null);

        return ChatRoomlist;
    }


    /**
     * Counts all rows, open and closed alike.
     */
    public int countAll() {
        int count = DatabaseManager.getInstance().queryForInt("select count(*) " +

                        " from dbn_group_room " ,
                (String[]) null);
        return count;
    }


    /**
     * strField is SQL condition text placed after "where", with ? placeholders bound from
     * strFieldValueList. It goes into the statement unchanged, so values belong in the array. A
     * non-empty order names a column that is always sorted descending.
     */
    public List<ChatRoomModel> query(String strField,
                                     String[] strFieldValueList, String order) {
        List<ChatRoomModel> ChatRoomlist = new ArrayList<ChatRoomModel>();
        String sql = "select * from dbn_group_room where   "
                + (strField.equals("") ? " " : "   " + strField)
                + (order.equals("") ? ""
                : "   order by  " + order + " desc");

        ChatRoomlist = DatabaseManager.getInstance().getRowMapperList(new DatabaseManager.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, sql, strFieldValueList);

        return ChatRoomlist;
    }


    /**
     * Returns the first row with this room id in any state, or null when there is none; unlike
     * exists, this also finds closed rooms.
     */
    public ChatRoomModel findByRoomId(String roomid) {
        ChatRoomModel model = null;
        AppLog.debug("ChatRoomModel-roomid:" + roomid);
        List<ChatRoomModel> model_list = query("room_roomid=?", new String[]{roomid}, "");
        AppLog.debug("ChatRoomModel-size:" + model_list.size());
        if (model_list.size() > 0) {
            model = model_list.get(0);
        }
        return model;
    }

    /**
     * Same lookup as findByRoomId, but returns "" instead of null when the room or its topic is
     * missing; fromCursor has already cut the topic to 10 characters.
     */
    public String getTopicByRoomId(String roomid) {
        ChatRoomModel model = null;
        List<ChatRoomModel> model_list = new ArrayList<ChatRoomModel>();
        model_list = query("room_roomid=?", new String[]{roomid}, "");
        if (model_list.size() > 0) {
            model = model_list.get(0);
        }

        if (model == null || model.getroom_topic() == null)
            return "";

        return model.getroom_topic();
    }

    /**
     * Matches the topic anywhere in the text but the pinyin only as a prefix, keeps only rooms
     * whose state is null or 0, and orders by pinyin. For "zh" the arguments are "%zh%" and "zh%".
     */
    public List<ChatRoomModel> searchVisible(String seach_value) {
        List<ChatRoomModel> ChatRoomlist = new ArrayList<ChatRoomModel>();
        String sql = "select * from dbn_group_room where (room_topic like ? or room_pingyin like ?)   and (room_state is null or room_state=0)    order by room_pingyin  asc";


        ChatRoomlist = DatabaseManager.getInstance().getRowMapperList(new DatabaseManager.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, sql, new String[]{"%" + seach_value + "%", seach_value + "%"});


        return ChatRoomlist;
    }

    /**
     * True only when a row with this id has state null or 0; save uses this to choose between
     * insert and update.
     */
    public Boolean exists(String room_roomid) {
        Boolean flag = false;
        String strfield = "room_roomid=? and (room_state is null or room_state=0) ";
        String[] strfieldvaluelist = new String[]{"" + room_roomid};
        List<ChatRoomModel> model = query(strfield, strfieldvaluelist, "");
        if (model.size() > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * Returns false without writing for an empty list or when CommonUtils reports no database
     * name. Otherwise the transaction callback first deletes each listed room and then writes
     * every one with REPLACE; the result is whatever saveRansaction returns.
     */
    public boolean saveAll(final List<ChatRoomModel> dbn_group_roomlist) {
        boolean flag = false;
        if (dbn_group_roomlist.size() > 0 && !CommonUtils.getDbName().equals("")) {
            flag = DatabaseManager.getInstance().saveRansaction(new DatabaseManager.TransactionCallback() {
                @Override
                public void execute(SQLiteDatabase database) {
                    // 先删除已有的群记录，再整体写入
                    if (dbn_group_roomlist.size() > 0) {
                        for (ChatRoomModel model : dbn_group_roomlist) {
                            // Clears any existing row for each id before the writes below.
                            deleteRoom(model.getroom_roomid());
                        }
                    }

                    for (ChatRoomModel model : dbn_group_roomlist) {
                        String sql = "Replace  INTO  dbn_group_room (room_roomid,room_topic,room_createuser,room_headico,room_state,room_pingyin,room_ocr) VALUES (?,?,?,?,?,?,?);";
                        // Each value is joined to "", so a null field is stored as the text "null"
                        // rather than SQL NULL; room_id is not in the column list.
                        database.execSQL(sql, new Object[]{"" + model.room_roomid, "" + model.room_topic, "" + model.room_createuser,
                                "" + model.room_headico, "" + model.room_state, "" + model.room_pingyin, "" + model.room_qcode_url});
                    }

                }
            });
        }
        return flag;
    }

    /**
     * Deletes every listed room by id inside one transaction callback, with the same empty-list
     * and database-name guard as saveAll; deleteListener is not called.
     */
    public boolean deleteAll(final List<ChatRoomModel> dbn_group_roomlist) {
        boolean flag = false;
        if (dbn_group_roomlist.size() > 0 && !CommonUtils.getDbName().equals("")) {
            flag = DatabaseManager.getInstance().saveRansaction(new DatabaseManager.TransactionCallback() {
                @Override
                public void execute(SQLiteDatabase database) {
                    for (ChatRoomModel model : dbn_group_roomlist) {
                        String sql = "DELETE FROM  dbn_group_room where room_roomid=?";
                        database.execSQL(sql, new Object[]{model.getroom_roomid()});
                    }

                }
            });
        }
        return flag;
    }

    /**
     * Builds a model from the current row and cuts topics longer than 10 characters to their first
     * 10. getColumnIndex returns -1 for a column the result lacks, and only search supplies
     * membercount, so other queries leave room_membercount unset. If any read throws, for example
     * on a null topic, the exception is printed and the partly filled model is still returned.
     */
    private ChatRoomModel fromCursor(Cursor cur) {
        ChatRoomModel iq = new ChatRoomModel();
        try {
            iq.setroom_id(cur.getInt(cur.getColumnIndex("room_id")));
            iq.setroom_roomid(cur.getString(cur.getColumnIndex("room_roomid")));
            iq.setroom_topic(cur.getString(cur.getColumnIndex("room_topic")));
            iq.setroom_createuser(cur.getString(cur.getColumnIndex("room_createuser")));
            iq.setroom_headico(cur.getString(cur.getColumnIndex("room_headico")));
            iq.setroom_state(cur.getString(cur.getColumnIndex("room_state")));
            iq.setroom_pingyin(cur.getString(cur.getColumnIndex("room_pingyin")));
            if (iq.getroom_topic().length() > 10)
                iq.setroom_topic(iq.getroom_topic().substring(0, 10));
            if (cur.getColumnIndex("membercount") > 0)
                iq.room_membercount = cur.getInt(cur.getColumnIndex("membercount"));
            iq.setRoom_qcode_url(cur.getString(cur.getColumnIndex("room_ocr")));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return iq;
    }

    public void setDeleteListener(ChatRoomListener delListener) {
        deleteListener = delListener;
    }

}
