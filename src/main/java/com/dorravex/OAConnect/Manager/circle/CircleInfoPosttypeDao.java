/*
 * Stores which post types belong to which circle in dbn_circle_info_posttype, one row per
 * circle_id and posttypeid pair, and maps each row to a circle_info_posttype. Links are added one
 * at a time by insert or in a batch by replaceAll, which runs in a single transaction. They are
 * removed per circle or all at once. CircleInfoDao.getAllWithPosttype and the join queries in
 * CirclePosttypeDao read this table to tie circles to post types. Reads go through
 * DatabaseManager.queryForList with fromCursor as the row mapper.
 */
package com.dorravex.OAConnect.Manager.circle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.circle.circle_info_posttype;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;

import java.util.List;

public class CircleInfoPosttypeDao {

    /**
     * Lazily created shared instance, returned by getInstance.
     */
    static CircleInfoPosttypeDao instance;

    public static CircleInfoPosttypeDao getInstance(){
        if(instance==null)instance=new CircleInfoPosttypeDao();
        return instance;
    }

    //新增
    public long insert(circle_info_posttype circle_InfoPosttype){
        ContentValues initialValues = new ContentValues();
        initialValues=toContentValues(circle_InfoPosttype);
        // This is a plain insert with no existence check. Inserting the same pair twice adds a
        // second row unless a table constraint prevents it.
        return DatabaseManager.getInstance().insert("dbn_circle_info_posttype",initialValues);
    }
    //删除
    public int delete(final String circle_id) {
        // Removes every link of the circle, so all of its post types are removed at once.
        return DatabaseManager.getInstance().delete("dbn_circle_info_posttype", "circle_id=?", new String[]{circle_id + ""});
    }
    //删除所有
    public void deleteAll(){
        DatabaseManager.getInstance().execSQL("delete from dbn_circle_info_posttype");
    }

    private ContentValues toContentValues(circle_info_posttype containpt){
        ContentValues values = new ContentValues();
        values.put("circle_id", containpt.getCircleid());
        values.put("posttypeid", containpt.getPosttypeid());
        return values;
    }

    public List<circle_info_posttype> getAll() {
        String order="";
        // With order empty, no sort clause is added and rows come back in the order SQLite returns
        // them.
        String sql = "select * from dbn_circle_info_posttype" + (order.equals("")?"":" order by  " + order + " desc");
        AppLog.debug("getList-sql:" + sql);
        List<circle_info_posttype> list = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper<circle_info_posttype>() {
            @Override
            public circle_info_posttype mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, sql, null);

        return list;
    }

    /**
     * strField is a raw where clause whose ? marks are bound from strFieldValueList, and order
     * names a column sorted descending. Both must be non-null strings, and "" omits that clause.
     */
    public List<circle_info_posttype> query(String strField, String[] strFieldValueList, String order) {
        String sql = "select * from dbn_circle_info_posttype" + (strField.equals("")?"":" where  " + strField)
                + (order.equals("")?"":" order by  " + order + " desc");
        AppLog.debug("getList-sql:" + sql);
        List<circle_info_posttype> list = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper<circle_info_posttype>() {
            @Override
            public circle_info_posttype mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, sql, strFieldValueList);

        return list;
    }

    public circle_info_posttype fromCursor(Cursor cursor) {
        circle_info_posttype model = new circle_info_posttype();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setCircleid(cursor.getString(cursor.getColumnIndex("circle_id")));
        model.setPosttypeid(cursor.getString(cursor.getColumnIndex("posttypeid")));
        return model;
    }

    //同时更新多条数据
    public boolean replaceAll(final List<circle_info_posttype> datalist) {
        // Without a database name the method returns false before touching the database.
        if (CommonUtils.getDbName().equals("")) return false;
        boolean saveFlag = true;

        try {
            saveFlag = DatabaseManager.getInstance().executeTransaction(new DatabaseManager.TransactionCallback() {
                @Override
                public void execute(SQLiteDatabase db) {

                    for(circle_info_posttype model:datalist) {
                        String sql = "Replace  INTO  dbn_circle_info_posttype(circle_id,posttypeid) VALUES (?,?);";
                        // String.valueOf binds a null circle or post type id as the text "null".
                        db.execSQL(sql, new Object[]{
                                String.valueOf(model.getCircleid()),
                                String.valueOf(model.getPosttypeid())});
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception that reaches this point makes the method report false.
            saveFlag = false;
        }
        return saveFlag;
    }

}
