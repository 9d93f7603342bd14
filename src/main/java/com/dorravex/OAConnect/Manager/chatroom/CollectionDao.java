/*
 * Stores and reads favourite ("collection") records in the dbn_Collection table through the shared
 * DatabaseManager. Single writes go through toContentValues. Batch writes and batch deletes each
 * run inside one DatabaseManager transaction. Every read maps rows back with readFromCursor, so
 * the column names there, in toContentValues and in the batch REPLACE statement must stay in step.
 * Records are matched by the collectID column, and the paged reads return only rows whose isSync
 * is '1'.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.collection.CollectionModel;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.List;

/**
 * 收藏data access object
 *
 */
public class CollectionDao extends BaseDal {
    private static CollectionDao instance = null;

    public CollectionDao() {
        super("dbn_Collection");
    }

    /**
     * Lazily creates the shared object on the first call and hands back that same object on every
     * later call.
     */
    public static CollectionDao getInstance() {
        if (instance == null) {
            instance = new CollectionDao();
        }
        return instance;
    }

    /**
     * Escapes single quotes for a quoted SQL literal; null becomes "null" as in plain concatenation.
     */
    private static String escapeSql(String value) {
        // Example: the value it's becomes it''s, which SQLite reads back as it's once it sits
        // inside a '...' literal.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Maps the thirteen writable fields to columns. tableId is left out, so an update never
     * changes it and an insert doesn't supply it.
     */
    private ContentValues toContentValues(CollectionModel model){
        ContentValues initialValues = new ContentValues();
        initialValues.put("collectID", model.collectID);
        initialValues.put("collectType", model.collectType);
        initialValues.put("originId", model.originId);
        initialValues.put("originImg", model.originImg);
        initialValues.put("originName", model.originName);
        initialValues.put("datetime", model.datetime);
        initialValues.put("resourceId", model.resourceId);
        initialValues.put("imgUrl", model.imgUrl);
        initialValues.put("siteUrl", model.siteUrl);
        initialValues.put("content1", model.content1);
        initialValues.put("content2", model.content2);
        initialValues.put("data", model.data);
        initialValues.put("isSync", model.isSync);
        return initialValues;
    }
    /**
     * Overwrites every mapped column of the rows whose collectID matches the model's. Returns the
     * model's own tableId, not a value from the database, when at least one row changed. Returns
     * -1 when no row matched or when the update threw; the exception is only logged.
     */
    public long updateByCollectId(CollectionModel model) {
        long RowIndex = -1;
        try{
            if (DatabaseManager.getInstance().update("dbn_Collection", toContentValues(model),
                    "collectID='" + escapeSql(model.collectID)
                            + "'  ", null) > 0) {
                RowIndex =model.tableId;
            }
        }catch (Exception ext){
            AppLog.error("------------->dbn_BlacklistColumns_Ex="+ext.toString());
        }
        return RowIndex;
    }

    /**
     * insert
     */
    public long insert(CollectionModel model) {
        // Returns DatabaseManager.insert's result. No check for an existing collectID is made
        // here; replaceAll and updateByCollectId are the paths that overwrite.
        return DatabaseManager.getInstance().insert(tableName, toContentValues(model));
    }

    /**
     * delete by collectId
     *
     * @param collectId
     */
    public void deleteByCollectId(String collectId) {
        // Appending "" turns a null collectId into the text null, so the bound argument itself is
        // never null.
        DatabaseManager.getInstance().delete(tableName, "collectID=?", new String[]{collectId + ""});
    }

    /**
     * get collect by collectId
     *
     * @param collectId
     * @return
     */
    public CollectionModel getByCollectId(String collectId) {
        CollectionModel model = null;
        // The empty order string adds no ORDER BY, so when several rows share a collectID, the
        // first row SQLite returns is taken.
        List<CollectionModel> list = queryCollections("collectID=?", new String[]{collectId + ""}, "");
        if(list != null && list.size() > 0) {
            model = list.get(0);
        }
        return model;
    }

    /**
     * get page by isSync
     *
     * @param pageNO
     * @param pageSize
     * @return
     */
    public List<CollectionModel> getSyncedPage(final int pageNO, final int pageSize) {
        List<CollectionModel> modellist = null;
        if(StringUtil.isEmpty(pageNO)){
            modellist = null;
        }else{
            // Pages are 1-based. For example, pageNO 2 with pageSize 20 gives offset 20, so rows
            // 21 to 40 of the synced rows come back, with the newest datetime first.
            int starIndex = (pageNO - 1) * pageSize;
            modellist = DatabaseManager.getInstance().queryList(new DatabaseManager.RowMapper() {
                @Override
                public CollectionModel mapRow(final Cursor rs) {
                    return readFromCursor(rs);
                }
            }, "select * from " + tableName + " where isSync = '1' order by datetime desc limit ? , ? ",
                    new String[]{starIndex + "", pageSize + ""});
        }
        return modellist;
    }


    /**
     * Returns every synced row from page 1 through page pageNO in one list, ordered by tableId
     * descending. The offset stays 0 while the count grows to pageSize*pageNO; for example, pageNO
     * 3 with pageSize 20 gives the first 60 rows.
     */
    public List<CollectionModel> getSyncedPageByTableId(final int pageNO, final int pageSize) {
        List<CollectionModel> modellist = null;
        if(StringUtil.isEmpty(pageNO)){
            modellist = null;
        }else{
            int starIndex = 0;
            modellist = DatabaseManager.getInstance().queryList(new DatabaseManager.RowMapper() {
                @Override
                public CollectionModel mapRow(final Cursor rs) {
                    return readFromCursor(rs);
                }
            }, "select * from " + tableName + " where isSync = '1' order by tableId desc limit ? , ? ",
                    new String[]{starIndex + "", pageSize*pageNO + ""});
        }
        return modellist;
    }
    /**
     * 查询收藏
     * @param strField 查询条件, 如 field=?
     * @param strFieldValueList  查询列值
     * @param order  排序 is String.equals("")?"" :"order by  "+order+" desc";
     * @return
     */
    public List<CollectionModel> queryCollections(String strField, String[] strFieldValueList, String order) {
        List<CollectionModel> modelList = null;
        StringBuilder strsql = new StringBuilder();
        strsql.append("select * from " + tableName);
        // strField must be non-null and is pasted in as raw SQL, with its values bound from
        // strFieldValueList through ? placeholders. An empty strField selects the whole table.
        strsql.append(" " + (strField.equals("") ? "" : " where  " + strField));
        // order must be non-null. A non-empty order names a column that is sorted with a fixed
        // desc.
        strsql.append( order.equals("")? "" :"order by  "+order+" desc");
        List<CollectionModel> list = DatabaseManager.getInstance().queryList(
                new DatabaseManager.RowMapper() {
                    @Override
                    public CollectionModel mapRow(final Cursor rs) {
                        return readFromCursor(rs);
                    }
                }, strsql.toString(), strFieldValueList
        );
        modelList = list;
        return modelList;
    }



    /**
     * Expects a cursor positioned on a row that has all fourteen columns, as the select * queries
     * in this class supply. collectType and isSync are read as ints, tableId is read as an int,
     * and the rest are read as strings.
     */
    public CollectionModel readFromCursor(Cursor rs) {
        CollectionModel model = new CollectionModel();
        model.tableId =  rs.getInt(rs.getColumnIndex("tableId"));
        model.collectID =  rs.getString(rs.getColumnIndex("collectID"));
        model.collectType =  rs.getInt(rs.getColumnIndex("collectType"));
        model.originId =  rs.getString(rs.getColumnIndex("originId"));
        model.originImg =  rs.getString(rs.getColumnIndex("originImg"));
        model.originName =  rs.getString(rs.getColumnIndex("originName"));
        model.datetime =  rs.getString(rs.getColumnIndex("datetime"));
        model.resourceId =  rs.getString(rs.getColumnIndex("resourceId"));
        model.imgUrl =  rs.getString(rs.getColumnIndex("imgUrl"));
        model.siteUrl =  rs.getString(rs.getColumnIndex("siteUrl"));
        model.content1 =  rs.getString(rs.getColumnIndex("content1"));
        model.content2 =  rs.getString(rs.getColumnIndex("content2"));
        model.data =  rs.getString(rs.getColumnIndex("data"));
        model.isSync =  rs.getInt(rs.getColumnIndex("isSync"));
        return model;
    }


    /*
      判断是否有收藏
        */
    public boolean hasCollect(String originId){
        boolean has;
        // Matches the argument against the collectID column, the same check that isCollected
        // performs.
        List<CollectionModel> collectList = queryCollections("collectID=?", new String[]{originId}, "");
        if(collectList==null || collectList.size()==0){
            has=false;
        }else{
            has=true;
        }
        return has;
    }

      /*
      判断是否有收藏
        */
    public boolean isCollected(String collectId) {
        boolean has;
        List<CollectionModel> collectList = queryCollections("collectID=?", new String[]{collectId}, "");
        if(collectList==null || collectList.size()==0){
            has=false;
        }else{
            has=true;
        }
        return has;
    }


    /**
     *  批量保存数据
     *
     * @param BlackListDataList
     * @return
     */
    public boolean replaceAll(final List<CollectionModel> BlackListDataList) {
        boolean flag = false;
        // Nothing runs for an empty list or when CommonUtils reports no database name, and in that
        // case false is returned. The list itself must be non-null.
        if (BlackListDataList.size() > 0 && !CommonUtils.getDbName().equals("")) {
            flag = DatabaseManager.getInstance().runInTransaction(new DatabaseManager.TransactionCallback() {
                @Override
                public void doInTransaction(SQLiteDatabase db) {
                    // Entries are written from the last index to the first. REPLACE removes any
                    // existing row that conflicts on a unique key before inserting, so if two
                    // entries collide on such a key, the one at the lower index is the one kept.
                    for (int i = BlackListDataList.size() - 1; i >= 0; i--) {
                        CollectionModel model = BlackListDataList.get(i);
                        // Every value is inlined as a quoted literal; the string fields go through
                        // escapeSql first. collectType and isSync are quoted numbers, which SQLite
                        // converts according to the column affinity.
                        String sql = "Replace " + " INTO  " + "dbn_Collection" + "("
                                + "collectID,collectType,"
                                + "originId,originImg,"
                                + "originName,datetime,"
                                + "resourceId,imgUrl,"
                                + "siteUrl,content1,"
                                + "content2,data,"
                                + "isSync) VALUES ('" + escapeSql(model.collectID) + "'," +
                                "'" + model.collectType+ "'," + "'" + escapeSql(model.originId) + "'," +
                                "'" + escapeSql(model.originImg) + "'," + "'" + escapeSql(model.originName) + "'," +
                                "'" + escapeSql(model.datetime) + "'," + "'" + escapeSql(model.resourceId) + "'," +
                                "'" + escapeSql(model.imgUrl) + "'," + "'" + escapeSql(model.siteUrl) + "'," +
                                "'" + escapeSql(model.content1) + "'," + "'" + escapeSql(model.content2) + "'," +
                                "'" + escapeSql(model.data) + "'," + "'" + model.isSync + "');";
                        db.execSQL(sql);
                    }
                }
            });
        }
        return flag;
    }

    /**
     *  批量删除数据
     *
     * @param BlackListDataList
     * @return
     */
    public boolean deleteAll(final List<CollectionModel> BlackListDataList) {
        boolean flag = false;
        // Same guard as replaceAll: an empty list or an empty database name returns false without
        // touching the table.
        if (BlackListDataList.size() > 0 && !CommonUtils.getDbName().equals("")) {
            flag = DatabaseManager.getInstance().runInTransaction(new DatabaseManager.TransactionCallback() {
                @Override
                public void doInTransaction(SQLiteDatabase db) {
                    String sql = "DELETE FROM " + " " + "dbn_Collection" + " where " + "collectID" + "=? ";
                    // One compiled statement is reused for all rows, binding, executing and
                    // clearing the bindings for each model. The finally block closes the statement
                    // even when a delete throws.
                    SQLiteStatement stmt = db.compileStatement(sql);
                    try {
                        for (final CollectionModel model : BlackListDataList ) {
                            // bindString rejects null, so each model needs a non-null collectID.
                            stmt.bindString(1, model.collectID);
                            stmt.execute();
                            stmt.clearBindings();
                        }
                    } finally {
                        stmt.close();
                    }
                }
            });
        }
        return flag;
    }

    public void clear() {

    }


}
