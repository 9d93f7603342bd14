/*
 * Manages post type definitions in dbn_posttype_info, each with an id, name, native flag and url,
 * and maps the rows to circle_posttype. getByCircleId and hasDefaultPosttype join this table with
 * dbn_circle_info_posttype, the table CircleInfoPosttypeDao writes, to find the post types linked
 * to one circle. Definitions are written singly by insert or in one transaction by replaceAll.
 * Reads go through DatabaseManager.queryForList with fromCursor as the row mapper.
 */
package com.dorravex.OAConnect.Manager.circle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.circle.circle_posttype;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;

import java.util.List;

public class CirclePosttypeDao {
    /**
     * Lazily created shared instance, returned by getInstance.
     */
    static CirclePosttypeDao instance;

    public static CirclePosttypeDao getInstance(){
        if(instance==null)instance=new CirclePosttypeDao();
        return instance;
    }

    //新增
    public long insert(circle_posttype circle_Posttype){
        ContentValues initialValues = new ContentValues();
        initialValues=toContentValues(circle_Posttype);

        // This is a plain insert with no check for an existing posttypeid.
        return DatabaseManager.getInstance().insert("dbn_posttype_info",initialValues);
    }
    //删除
    public int delete(final String posttypeid) {
        // Only the definition row is removed; links in dbn_circle_info_posttype that name this
        // posttypeid stay.
        return DatabaseManager.getInstance().delete("dbn_posttype_info", "posttypeid=?", new String[]{posttypeid + ""});
    }
    //删除所有
    public void deleteAll(){
        DatabaseManager.getInstance().execSQL("delete from dbn_posttype_info");
    }

    private ContentValues toContentValues(circle_posttype model){
        ContentValues values = new ContentValues();
        values.put("posttypeid", model.getPosttypeid());
        values.put("posttypename", model.getPosttypename());
        // stored as "true"/"false" text, the form fromCursor parses
        values.put("isnative", String.valueOf(model.isNative()));
        values.put("url", model.getUrl());
        return values;
    }

    public List<circle_posttype> getAll() {
        String order="";
        String sql = "select * from dbn_posttype_info" + (order.equals("")?"":" order by  " + order + " desc");
        AppLog.debug("getList-sql:" + sql);
        List<circle_posttype> list = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper<circle_posttype>() {
            @Override
            public circle_posttype mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, sql, null);

        return list;
    }

    public List<circle_posttype> getByCircleId(String circleid) {
        String order="";
        // The t1 columns are listed instead of *, because the link table also has an id column.
        // This way fromCursor reads the post type's own id.
        String sql = "select t1.id, t1.posttypeid,t1.posttypename,t1.isnative,t1.url" +
                " from dbn_posttype_info t1 inner join dbn_circle_info_posttype t2  on " +
                "t1.posttypeid=t2.posttypeid where t2.circle_id=?" + (order.equals("")?"":" order by  " + order + " desc");
        AppLog.debug("getList-sql:" + sql);
        List<circle_posttype> list = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper<circle_posttype>() {
            @Override
            public circle_posttype mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, sql, new String[]{String.valueOf(circleid)});
        return list;
    }

    public boolean hasDefaultPosttype(String circleid) {
        String order="";
        // Same join as getByCircleId, restricted to the link whose posttypeid is the literal '1'.
        String sql = "select t1.id, t1.posttypeid,t1.posttypename,t1.isnative,t1.url" +
                " from dbn_posttype_info t1 inner join dbn_circle_info_posttype t2  on " +
                "t1.posttypeid=t2.posttypeid where t2.circle_id=? and t2."
                + "posttypeid"
                +"='1'"
                + (order.equals("")?"":" order by  " + order + " desc");
        AppLog.debug("getList-sql:" + sql);
        List<circle_posttype> list = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper<circle_posttype>() {
            @Override
            public circle_posttype mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, sql, new String[]{String.valueOf(circleid)});
        // True only when the circle is linked to post type '1' and that post type also exists in
        // dbn_posttype_info, since the inner join needs both rows.
        return list.size()>0;
    }

    /**
     * strField is a raw where clause with ? marks bound from strFieldValueList, and order is a
     * column sorted descending. Both must be non-null, and "" omits that clause.
     */
    public List<circle_posttype> query(String strField, String[] strFieldValueList, String order) {
        String sql = "select * from dbn_posttype_info" + (strField.equals("")?"":" where  " + strField)
                + (order.equals("")?"":" order by  " + order + " desc");
        AppLog.debug("getList-sql:" + sql);
        List<circle_posttype> list = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper<circle_posttype>() {
            @Override
            public circle_posttype mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, sql, strFieldValueList);

        return list;
    }

    public circle_posttype fromCursor(Cursor cursor) {

        circle_posttype model = new circle_posttype();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setPosttypename(cursor.getString(cursor.getColumnIndex("posttypename")));
        model.setPosttypeid(cursor.getString(cursor.getColumnIndex("posttypeid")));
        // Boolean.parseBoolean is true only for the text "true", ignoring case; null or any other
        // text gives false.
        model.setNative(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isnative"))));
        model.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        return model;
    }

    //同时更新多条数据
    public boolean replaceAll(final List<circle_posttype> datalist) {
        // Without a database name the method returns false before touching the database.
        if (CommonUtils.getDbName().equals("")) return false;
        boolean saveFlag = true;
        try {
            saveFlag = DatabaseManager.getInstance().executeTransaction(new DatabaseManager.TransactionCallback() {
                @Override
                public void execute(SQLiteDatabase db) {

                    for(circle_posttype model:datalist) {
                        // The id column is omitted, so SQLite supplies it for each replaced row.
                        String sql = "Replace  INTO  dbn_posttype_info(posttypename,isnative,url,posttypeid) VALUES (?,?,?,?);";
                        db.execSQL(sql, new Object[]{
                                model.getPosttypename(),
                                String.valueOf(model.isNative()),
                                model.getUrl(),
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
