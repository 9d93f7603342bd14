/*
 * Stores blacklist entries in the local "dbn_Blacklist" table through the shared DatabaseManager,
 * keyed mostly by archive id. Models become ContentValues on write and are built back from cursor
 * rows by cursorToModel on read. Single-row reads and existence checks go through queryList, and
 * the bulk methods run one compiled statement per list element inside a single executeTransaction
 * call.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.BlacklistModel;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.List;

public class BlacklistManager extends BaseDal {
    private static BlacklistManager instance = null;

    /**
     * Lazily creates one shared instance on the first call and returns it afterwards; the
     * constructor stays public, so other instances can still be made directly.
     */
    public static BlacklistManager getInstance() {
        if (instance == null) {
            instance = new BlacklistManager();
        }
        return instance;
    }

    public BlacklistManager()
    {
        super("dbn_Blacklist");
    }

    public long insert(BlacklistModel model) {

        // Only the five data columns are written, so the row id column is left for the database to
        // assign; the returned value comes straight from DatabaseManager.insert.
        long rtval =DatabaseManager.getInstance().insert(tableName, toContentValues(model));

        return rtval;
    }

    /**
     * Updates the row with the model's archive id; returns the model's id if a row was changed, else -1.
     */
    public long updateByArchiveId(BlacklistModel model)
    {
        // Locks on the DatabaseManager singleton, so this update cannot interleave with other code
        // that synchronizes on the same object.
        synchronized (DatabaseManager.getInstance()) {
            long lret = -1L;
            try {
                if (DatabaseManager.getInstance().update(
                        "dbn_Blacklist",
                        toContentValues(model),
                        "Blacklist_archiveId=?  ",
                        new String[]{"" + model.Blacklist_archiveId}
                )> 0) {
                    // Returns the id already held by the model, not one read back from the
                    // database, so a model that was never loaded from a row yields whatever id it
                    // was built with.
                    lret = model.Blacklist_id;
                }
            } catch (Exception ext) {
                // Any exception from the update is logged and swallowed, leaving the result at -1,
                // the same as when no row matched.
                AppLog.error("------------->dbn_BlacklistColumns_Ex=" + ext.toString());
            }
            return lret ;
        }
    }

    public void deleteByArchiveId(String Blacklist_archiveId) {
        DatabaseManager.getInstance().delete(tableName, "Blacklist_archiveId=?", new String[]{"" + Blacklist_archiveId});
    }

    /**
     * When several rows share the archive id, only the first one returned by the query is used; an
     * empty or null result gives null.
     */
    public BlacklistModel getByArchiveId(String Blacklist_archiveId) {
        List<BlacklistModel> list = queryList("Blacklist_archiveId=?", new String[]{"" + Blacklist_archiveId}, "");

        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public List<BlacklistModel> getPage(int currentPage, int pageSize) {
        List<BlacklistModel> list = null;

        if (StringUtil.isEmpty(currentPage)) {
            list = null;
            return list;
        } else {
            // Pages are counted from 1 here: page 1 with size 20 gives offset 0, and page 3 with
            // size 20 gives offset 40, newest rows first.
            currentPage= (currentPage-1)*pageSize;
            list = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper() {
                @Override
                public BlacklistModel mapRow(Cursor cursor) {
                    return cursorToModel(cursor);
                }
            }, "select * from " + this.tableName + "  order by Blacklist__id desc limit ? , ? "  , new String[]{"" + currentPage, "" + pageSize});

        }
        return list;
    }

    public List<BlacklistModel> queryList(String strField, String[] strFieldValueList, String sort) {

        List<BlacklistModel> list = null;


        // An empty strField drops the WHERE clause and an empty sort drops the ORDER BY; a
        // non-empty sort is always sorted descending, and strFieldValueList must supply one value
        // per "?" in strField.
        String sql = "select * from " + this.tableName + " " + (strField.equals("") ? "" : (" where  " + strField)) + (sort.equals("") ? "" : ("order by  " + sort + " desc"));
        list = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper() {
            @Override
            public BlacklistModel mapRow(Cursor cursor) {
                return cursorToModel(cursor);
            }
        }, sql, strFieldValueList);

        return list;
    }


    private ContentValues toContentValues(BlacklistModel model) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("Blacklist_archiveId", model.Blacklist_archiveId);
        initialValues.put("Blacklist_headico", model.Blacklist_headico);
        initialValues.put("Blacklist_jid", model.Blacklist_jid);
        initialValues.put("Blacklist_nickName", model.Blacklist_nickName);
        initialValues.put("Blacklist_Pinying", model.Blacklist_Pinying);
        return initialValues;
    }

    public BlacklistModel cursorToModel(Cursor cursor) {
        BlacklistModel model = new BlacklistModel();
        // getColumnIndex returns -1 for a missing column, which makes the getter throw, so the
        // selected row must contain every one of these columns.
        model.Blacklist_id = cursor.getInt(cursor.getColumnIndex("Blacklist__id"));
        model.Blacklist_archiveId = cursor.getString(cursor.getColumnIndex("Blacklist_archiveId"));
        model.Blacklist_headico = cursor.getString(cursor.getColumnIndex("Blacklist_headico"));
        model.Blacklist_jid = cursor.getString(cursor.getColumnIndex("Blacklist_jid"));
        model.Blacklist_nickName = cursor.getString(cursor.getColumnIndex("Blacklist_nickName"));
        model.Blacklist_Pinying = cursor.getString(cursor.getColumnIndex("Blacklist_Pinying"));
        return model;
    }
    public boolean existsByJid(String blackName) {

        List<BlacklistModel> listmodel = queryList("Blacklist_jid=?", new String[]{blackName}, "");
        // A match is any row whose jid equals the argument; duplicate rows still give true.
        return (listmodel != null && listmodel.size() > 0) ? true : false;
    }
    public boolean existsByArchiveId(String blackName) {

        List<BlacklistModel> listmodel = queryList("Blacklist_archiveId=?", new String[]{blackName}, "");
        return (listmodel != null && listmodel.size() > 0) ? true : false;
    }
    public boolean saveAll(final List<BlacklistModel> BlackListDataList) {
        boolean lresult = false;
        // Does nothing and returns false when the list is empty or CommonUtils.getDbName() is
        // empty; otherwise the result of executeTransaction is returned.
        if (BlackListDataList.size() > 0 && !CommonUtils.getDbName().equals("")) {
            lresult = DatabaseManager.getInstance().executeTransaction(new DatabaseManager.TransactionCallback() {
                @Override
                public void execute(SQLiteDatabase db) {
                    // REPLACE makes a row that conflicts with an existing one on a unique
                    // constraint overwrite it rather than fail the batch.
                    String sql = "Replace  INTO  dbn_Blacklist (Blacklist_archiveId,Blacklist_headico,Blacklist_jid,Blacklist_nickName,Blacklist_Pinying) VALUES (?,?,?,?,?);";
                    SQLiteStatement stmt = db.compileStatement(sql);
                    try {
                    for (BlacklistModel model : BlackListDataList) {
                        // SQLiteStatement.bindString rejects null, so archive id, head icon, jid
                        // and nick name must all be set; only the Pinying field is allowed to be
                        // null and is bound as SQL NULL.
                        stmt.bindString(1, model.Blacklist_archiveId);
                        stmt.bindString(2, model.Blacklist_headico);
                        stmt.bindString(3, model.Blacklist_jid);
                        stmt.bindString(4, model.Blacklist_nickName);
                        if (model.Blacklist_Pinying == null) {
                            stmt.bindNull(5);
                        } else {
                            stmt.bindString(5, model.Blacklist_Pinying);
                        }
                        stmt.execute();
                        // Bindings are cleared after each execute so the reused statement starts
                        // the next element with no leftover parameters.
                        stmt.clearBindings();
                    }
                    } finally {
                        // The compiled statement is closed even when a row fails, and the
                        // exception still propagates to executeTransaction.
                        stmt.close();
                    }
                }
            });
        }
        return lresult;
    }


    public boolean deleteAll(final List<BlacklistModel> BlackListDataList) {
        boolean lresult = false;
        // Uses the same empty-list and database-name guard as saveAll, deleting every row that
        // matches each element's archive id within one transaction.
        if (BlackListDataList.size() > 0 && !CommonUtils.getDbName().equals("")) {
            lresult = DatabaseManager.getInstance().executeTransaction(new DatabaseManager.TransactionCallback() {
                @Override
                public void execute(SQLiteDatabase db) {
                    String sql = "DELETE FROM  dbn_Blacklist where Blacklist_archiveId=? ";
                    SQLiteStatement stmt = db.compileStatement(sql);
                    try {
                    for (BlacklistModel model : BlackListDataList) {
                        stmt.bindString(1, model.Blacklist_archiveId);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    } finally {
                        stmt.close();
                    }
                }
            });
        }
        return lresult;
    }

}
