/*
 * Stores and reads friend-request rows in the dbn_AddFriends table through the shared
 * DatabaseManager. Writes flatten a model with buildContentValues and reads rebuild it with
 * cursorToModel, so the two must name the same columns. Rows are added by plain insert, one at a
 * time or in bulk through insertAllWithReadFlag. Existing rows are updated in place by the pair
 * addfriends_fromArchiveId and addfriends_archiveId. The addfriends_isread column holds the unread
 * state: countUnread counts rows where it is 1, and markAllRead sets every such row to 0.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.dbn_AddFriends_Model;
import com.dorravex.OAConnect.Util.AppLog;

import java.util.List;

/**
 * 添加好友.
 */
public class AddFriendsDao extends BaseDal {

    /**
     * The Instance.
     */
    private static AddFriendsDao instance = null;

    /**
     * Instantiates a new add friends dao.
     *
     */
    public AddFriendsDao() {
        super("dbn_AddFriends");
    }

    /**
     * Gets the single instance of AddFriendsDao.
     *
     * @return single instance of AddFriendsDao
     */
    public static AddFriendsDao getInstance() {
        // Creates the shared instance on the first call and returns that same object afterwards;
        // the constructor is public, so separately built instances can also exist.
        if (instance == null) {
            instance = new AddFriendsDao();
        }
        return instance;
    }

    /**
     * Insert.
     *
     * @param model the model
     * @return the long
     */
    public long insert(dbn_AddFriends_Model model) {
        ContentValues values = buildContentValues(model);

        // Writes every column from buildContentValues except addfriends_id, and returns
        // DatabaseManager's insert result unchanged.
        return DatabaseManager.getInstance().insert("dbn_AddFriends", values);

    }

    /**
     * Update.
     *
     * @param model the model
     * @return the long
     */
    public long update(dbn_AddFriends_Model model) {
        long RowIndex = -1;
        try {

            ContentValues content = buildContentValues(model);

            DatabaseManager db = DatabaseManager.getInstance();
            // Rows are matched on both archive ids, not on addfriends_id, and every matched row
            // receives all of the model's columns.
            if (db.update("dbn_AddFriends", content, "addfriends_fromArchiveId=? and addfriends_archiveId=?",
                    new String[]{"" + model.addfriends_fromArchiveId, "" + model.addfriends_archiveId}) > 0) {
                // The returned id is the one held in the model, not one read from the database,
                // and it is returned only when at least one row changed; no match or a caught
                // exception leaves -1.
                RowIndex = model.addfriends_id;
            }

        } catch (Exception ext) {
            AppLog.error("------------->CustomerDAL_Add_Ex=" + ext.toString());
        }
        return RowIndex;

    }

    /**
     * Update is read.
     */
    public void markAllRead() {

        try {
            AppLog.info("------------->UpdateIsRead");
            DatabaseManager db = DatabaseManager.getInstance();

            // Only rows at 1 are touched, so rows already at 0 stay as they are; errors are logged
            // and not passed on to the caller.
            db.execSQL(" update dbn_AddFriends set addfriends_isread=0 where addfriends_isread=1");
        } catch (Exception ext) {
            AppLog.error("------------->UpdateIsRead=" + ext.toString());
        }
    }

    /**
     * Delete by from archive id.
     *
     * @param addfriends_fromArchiveId the addfriends_from archive id
     */
    public void deleteByFromArchiveId(String addfriends_fromArchiveId) {

        // Uses the inherited tableName instead of the table literal used elsewhere, and removes
        // every row with that from-archive id, however many there are.
        DatabaseManager.getInstance().delete(tableName, "addfriends_fromArchiveId=?",
                new String[]{"" + addfriends_fromArchiveId});

    }

    /**
     * Builds the content values.
     *
     * @param model the model
     * @return the content values
     */
    private ContentValues buildContentValues(dbn_AddFriends_Model model) {
        ContentValues values = new ContentValues();
        // addfriends_id is left out, so neither insert nor update ever sets or changes that
        // column.
        values.put("addfriends_archiveId", model.addfriends_archiveId);
        values.put("addfriends_jid", model.addfriends_jid);
        values.put("addfriends_nickname", model.addfriends_nickname);
        values.put("addfriends_heard_icon", model.addfriends_heard_icon);
        values.put("addfriends_main_url", model.addfriends_main_url);
        values.put("addfriends_verifymessage", model.addfriends_verifymessage);
        values.put("addfriends_state", model.addfriends_state);
        values.put("addfriends_isread", model.addfriends_isread);
        values.put("datetimer", model.datetimer);
        values.put("addfriends_fromArchiveId", model.addfriends_fromArchiveId);
        values.put("addfriends_verifyId", model.addfriends_verifyId);
        return values;
    }

    /**
     * Gets the list.
     *
     * @return the list
     */
    public List<dbn_AddFriends_Model> queryAll() {
        // Rows come back with the largest datetimer first; insertAllWithReadFlag fills a blank
        // datetimer with the current time in milliseconds, as text.
        String strSQL = "select * from dbn_AddFriends " + " order by datetimer"
                + "  desc ";
        List<dbn_AddFriends_Model> list = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper<dbn_AddFriends_Model>() {
            @Override
            public dbn_AddFriends_Model mapRow(Cursor cursor) {
                return cursorToModel(cursor);
            }
        }, strSQL, null);
        return list;
    }

    /**
     * Gives the same result as countUnread, which it calls.
     */
    public int getUnreadCount() {
        return countUnread();
    }

    public int countUnread() {
        // SUM(1) adds one for each row whose flag is 1, so three such rows give 3; over no rows
        // SQL gives NULL rather than 0, and the int returned is then whatever queryForInt makes of
        // NULL.
        String strSQL = "select * from (select sum(1) from dbn_AddFriends where addfriends_isread=1)";
        int count = DatabaseManager.getInstance().queryForInt(strSQL, (String[]) null);
        return count;
    }

    /**
     * Cursor to model.
     *
     * @param cursor the cursor
     * @return the dbn_ add friends_ model
     */
    public dbn_AddFriends_Model cursorToModel(Cursor cursor) {
        dbn_AddFriends_Model model = new dbn_AddFriends_Model();
        // Each getColumnIndex call needs its column to be present in the cursor; queryAll selects
        // every column, so all twelve are found.
        model.setaddfriends_id(cursor.getInt(cursor.getColumnIndex("addfriends_id")));
        model.setaddfriends_archiveId(cursor.getString(cursor.getColumnIndex("addfriends_archiveId")));
        model.setaddfriends_jid(cursor.getString(cursor.getColumnIndex("addfriends_jid")));
        model.setaddfriends_nickname(cursor.getString(cursor.getColumnIndex("addfriends_nickname")));
        model.setaddfriends_heard_icon(cursor.getString(cursor.getColumnIndex("addfriends_heard_icon")));
        model.setaddfriends_main_url(cursor.getString(cursor.getColumnIndex("addfriends_main_url")));
        model.setaddfriends_verifymessage(cursor.getString(cursor.getColumnIndex("addfriends_verifymessage")));
        model.setaddfriends_state(cursor.getString(cursor.getColumnIndex("addfriends_state")));
        model.setaddfriends_isread(cursor.getInt(cursor.getColumnIndex("addfriends_isread")));
        model.setdatetimer(cursor.getString(cursor.getColumnIndex("datetimer")));
        model.setaddfriends_fromArchiveId(cursor.getString(cursor.getColumnIndex("addfriends_fromArchiveId")));
        model.setaddfriends_verifyid(cursor.getString(cursor.getColumnIndex("addfriends_verifyId")));
        return model;
    }

    /**
     * 批量写入已读标识.
     *
     * @param addFriendsList the add friends list
     * @param isRead         the is read
     * @return true, if successful
     */
    public boolean insertAllWithReadFlag(List<dbn_AddFriends_Model> addFriendsList, int isRead) {
        try {
            boolean success = false;

            // No transaction is opened here, so rows are written one by one; if an exception stops
            // the loop, the rows already written stay and false is returned.
            for (dbn_AddFriends_Model addFriends : addFriendsList) {
                AppLogger.info(this, "addfriends_fromArchiveId=" + addFriends.addfriends_fromArchiveId);
                // The caller's model objects are changed in place: the read flag is overwritten
                // and a blank datetimer is filled.
                addFriends.setaddfriends_isread(isRead);
                // A datetimer made only of spaces trims to length 0 and counts as blank; a null
                // datetimer throws here, which ends the loop with false.
                if (addFriends.datetimer.trim().length() <= 0) {
                    addFriends.datetimer = System.currentTimeMillis() + "";
                }
                // Calls through getInstance() rather than this, so each write goes through the
                // shared instance.
                getInstance().insert(addFriends);
            }
            success = true;

            return success;
        } catch (Exception ext) {
            ext.printStackTrace();
            return false;
        }
    }

}
