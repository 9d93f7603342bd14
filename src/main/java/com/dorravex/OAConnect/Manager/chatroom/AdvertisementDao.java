/*
 * Keeps advertisement rows in dbn_Advertisement and picks the ones to show for a given time and a
 * pair of levels. Reads build a SELECT in queryList and turn each row into an AdvertisementModel
 * with cursorToModel; queryCurrent narrows this to enabled rows whose time window contains the
 * given time. Bulk writes and deletes build one SQL statement per model and run them all inside
 * one DatabaseManager transaction. Both return false at once when CommonUtils reports an empty
 * database name. Text values are quoted through escapeSql, while the time and id numbers go into
 * the SQL unquoted.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.AdvertisementModel;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;

import java.util.List;

/**
 * 广告信息.
 */
public class AdvertisementDao {

    /**
     * The instance.
     */
    private static AdvertisementDao instance = null;

    /**
     * Gets the single instance of AdvertisementDao.
     * @return single instance of AdvertisementDao
     */
    public static AdvertisementDao getInstance() {
        // Builds the instance on the first call and reuses it afterwards; the class declares no
        // constructor, so the default one is used.
        if (instance == null) {
            instance = new AdvertisementDao();
        }
        return instance;
    }

    /**
     * Query current.
     * @param datestart the datestart
     * @return the list
     */
    public List<AdvertisementModel> queryCurrent(long datestart,int level1,int level2) {

        // The time window is half-open: with startTime 100 and endTime 200, a datestart of 100
        // matches and 200 does not. isEnable is compared with the text 1, and because the order is
        // empty the row order is up to the database.
        List<AdvertisementModel> list =
                queryList("startTime<=? and ?<endTime and level1 =? and level2 =? and isEnable=?",
                                new String[] { "" + datestart, "" + datestart,""+level1,""+level2,"1" },"");

        // An empty result is turned into null, so callers only need a null check, and a non-null
        // result holds at least one row.
        if(list!=null){
            if(list.size()<=0){
                list=null;
            }
        }
        return list;
    }

    /**
     * Query list.
     * @param where the where
     * @param order the order
     * @return the list
     */
    public List<AdvertisementModel> queryList(String where, String[] strFieldValueList, String order) {
        // where and order must not be null, because equals is called on them; an empty string
        // drops that clause. The order text is inserted raw and always sorted descending, so an
        // order of id ends the query with order by  id desc. Values in strFieldValueList bind to
        // the ? marks in where, in order.
        String sql = "select * from dbn_Advertisement"
                + (where.equals("") ? "" : " where  " + where)
                +(order.equals("") ? "" : " order by  " + order + " desc");
        AppLog.debug("getList-sql:" + sql);

        List<AdvertisementModel> list = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper<AdvertisementModel>() {
            @Override
            public AdvertisementModel mapRow(Cursor cursor) {
                return cursorToModel(cursor);
            }
        }, sql, strFieldValueList);

        return list;
    }

    /**
     * Cursor to model.
     * @param cursor the cursor
     * @return the advertisement model
     */
    public AdvertisementModel cursorToModel(Cursor cursor) {
        AdvertisementModel model = null;
        // A null cursor gives a null model instead of an exception.
        if (cursor != null) {
            model =new AdvertisementModel();
            // The id column is read here, but neither buildContentValues nor insertAll ever writes
            // it.
            model.id = cursor.getInt(cursor.getColumnIndex("id"));
            model.dataid = cursor.getInt(cursor.getColumnIndex("dataid"));
            model.adEndTime = cursor.getLong(cursor.getColumnIndex("endTime"));
            model.adStartTime = cursor.getLong(cursor.getColumnIndex("startTime"));
            model.adShowTime = cursor.getInt(cursor.getColumnIndex("showTime"));
            model.adImagePath = cursor.getString(cursor.getColumnIndex("imagePath"));
            model.adLinkUrl = cursor.getString(cursor.getColumnIndex("linkUrl"));
            model.adType = cursor.getString(cursor.getColumnIndex("type"));
            model.isEnable = cursor.getString(cursor.getColumnIndex("isEnable"));
            model.level1 = cursor.getInt(cursor.getColumnIndex("level1"));
            model.level2 = cursor.getInt(cursor.getColumnIndex("level2"));
        }
        return model;
    }

    /**
     * Builds the content values.
     * @param model the model
     * @return the content values
     */
    private ContentValues buildContentValues(AdvertisementModel model) {
        ContentValues values = new ContentValues();
        values.put("dataid", model.dataid);
        values.put("endTime", model.adEndTime);
        values.put("startTime", model.adStartTime);
        values.put("showTime", model.adShowTime);

        values.put("imagePath", model.adImagePath);
        values.put("linkUrl", model.adLinkUrl);
        values.put("type", model.adType);
        values.put("isEnable", model.isEnable);
        values.put("level1", model.level1);
        values.put("level2", model.level2);
        return values;
    }


    /**
     * Insert all.
     * @param datalist the datalist
     * @return true, if successful
     */
    public boolean insertAll(final List<AdvertisementModel> datalist) {

        boolean success = false;

        // With no database name the method returns false at once and writes nothing.
        if (CommonUtils.getDbName().equals("")) {
            return success;
        } else {
            try {
                // All models go through a single transaction callback, with one statement each.
                DatabaseManager.getInstance().executeInTransaction(new DatabaseManager.TransactionCallback() {
                    @Override
                    public void doInTransaction(SQLiteDatabase db) {
                        for (AdvertisementModel model : datalist) {

                            // REPLACE replaces an existing row only when one of the table's unique
                            // constraints clashes, and which columns are unique is set by the
                            // table's schema. The column list and the value list are positional,
                            // ten entries each, so a new column has to be added to both at the
                            // same place. level1 and level2 are ints but are written as quoted
                            // literals, unlike the four numbers before them.
                            String strsql = "Replace " +
                                    " INTO " + " " + "dbn_Advertisement" +
                                    "(" + "dataid" + "," + "endTime"
                                    + "," + "startTime" + "," + "showTime" + "," +
                                    "linkUrl"   + "," +
                                    "imagePath" + "," + "isEnable" +
                                    "," + "level1"+
                                    "," + "level2"+
                                    "," + "type"+
                                    ") " +
                                    "VALUES (" +

                                    model.dataid + "," +
                                    model.adEndTime + "," +
                                    model.adStartTime + "," +
                                    model.adShowTime + "," +
                                    "'" + escapeSql(model.adLinkUrl) + "'," +
                                    "'" + escapeSql(model.adImagePath) + "'," +
                                    "'" + escapeSql(model.isEnable) + "'," +
                                    "'" + model.level1  + "'," +
                                    "'" + model.level2  + "'," +
                                    "'" + escapeSql(model.adType)  + "'" +
                                    ");";
                            db.execSQL(strsql);


                        }
                    }
                });
            } catch (Exception ext) {
                ext.printStackTrace();
            }
            success = true;
        }


        return success;

    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal.
    private static String escapeSql(Object value) {
        // For example it's becomes it''s, which SQL reads back as it's.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Delete.
     * @param datalist the datalist
     * @return true, if successful
     */
    public boolean deleteList(final List<AdvertisementModel> datalist) {
        boolean success = false;

        // Uses the same empty-name guard as insertAll: false at once and nothing deleted.
        if (CommonUtils.getDbName().equals("")) {
            return success;
        } else {
            try {
                DatabaseManager.getInstance().executeInTransaction(new DatabaseManager.TransactionCallback() {
                    @Override
                    public void doInTransaction(SQLiteDatabase db) {
                        for (AdvertisementModel model : datalist) {
                            // Each model removes every row with its dataid; the id is numeric, so
                            // it goes into the SQL unquoted.
                            String strsql = "delete "+
                                    " from " + " " + "dbn_Advertisement" + " " +
                                    "where "+ "dataid" +"="+model.getDataid();
                            db.execSQL(strsql);
                        }
                    }
                });
            } catch (Exception ext) {
                ext.printStackTrace();
            }
            success = true;
        }

        return success;
    }
}
