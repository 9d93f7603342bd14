/*
 * Reads and writes circle rows in the dbn_circle_info_list table through the shared
 * DatabaseManager singleton, converting each circle_info with toContentValues on the way in and
 * fromCursor on the way out. The single-row insert, update and delete methods also change
 * CircleCache, so the in-memory copy follows those writes. The bulk methods replaceAll, deleteList
 * and deleteAll change only the table. Each list read passes a RowMapper that calls fromCursor to
 * queryForList, and getByCircleId is built on the generic query method. The two bulk writes run
 * inside executeTransaction and return false at once when CommonUtils.getDbName() is empty.
 */
package com.dorravex.OAConnect.Manager.circle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Manager.archive.CircleCache;
import com.dorravex.OAConnect.Model.circle.circle_info;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;

import java.util.List;

public class CircleInfoDao {
    /**
     * Lazily created shared instance, built by the first getInstance call.
     */
    static CircleInfoDao instance;

    public static CircleInfoDao getInstance() {
        if (instance == null) instance = new CircleInfoDao();
        return instance;
    }

    //新增
    public long insert(circle_info circle_Info) {
        ContentValues initialValues = new ContentValues();
        initialValues = toContentValues(circle_Info);
        // The cache gains the circle before any database call, so it holds the circle even if both
        // the update and the insert below fail.
        CircleCache.getInstance().addCircle(circle_Info);
        // An update keyed on circle_id comes first; a positive count means the circle is already
        // stored.
        int updated = DatabaseManager.getInstance().update("dbn_circle_info_list", initialValues, "circle_id=?", new String[]{String.valueOf(circle_Info.getCircleid())});
        // Returns the updated-row count when the circle existed, otherwise the result of
        // DatabaseManager.insert. An existing circle therefore yields 1, not its row id.
        return updated > 0 ? updated : DatabaseManager.getInstance().insert("dbn_circle_info_list", initialValues);

    }


    //修改
    public String update(final circle_info circle_Info) {
        ContentValues initialValues = new ContentValues();
        // Stays "-1" when no row matches the circle id or an exception is thrown; on success the
        // circle id itself is returned.
        String result = "-1";
        try {
            initialValues = toContentValues(circle_Info);
            if (DatabaseManager.getInstance().update("dbn_circle_info_list", initialValues, "circle_id=?", new String[]{String.valueOf(circle_Info.getCircleid())}) > 0) {
                result = circle_Info.getCircleid();
                // The cache changes only after a row changed, unlike insert, which changes it
                // first.
                CircleCache.getInstance().updateCircle(circle_Info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //删除
    public int delete(final String circle_id) {
        // The circle leaves the cache whether or not a matching row is then deleted.
        CircleCache.getInstance().removeCircle(circle_id);

        // With a null id, circle_id + "" binds the text "null".
        return DatabaseManager.getInstance().delete("dbn_circle_info_list", "circle_id=?", new String[]{circle_id + ""});

    }

    //删除所有
    public void deleteAll() {
        // CircleCache keeps its entries; only the table is cleared.
        DatabaseManager.getInstance().execSQL("delete from dbn_circle_info_list");
    }

    //通过圆圈的circle_id获取圆圈对象
    public circle_info getByCircleId(String circle_id) {
        // An empty order string makes query leave out the order by clause.
        List<circle_info> list = query("circle_id=?", new String[]{circle_id}, "");
        // Returns the first match, or null when no row has this circle id.
        return (list.size() > 0) ? list.get(0) : null;
    }

    /**
     * The id column is not written; fromCursor reads it back from the table.
     */
    private ContentValues toContentValues(circle_info model) {
        ContentValues values = new ContentValues();
        values.put("circle_id", model.getCircleid());
        values.put("circle_name", model.getCirclename());
        values.put("circle_subtitle", model.getSubtitle());
        values.put("circle_imgUrl", model.getImgUrl());
        values.put("circle_date", model.getDate());
        return values;
    }


    public List<circle_info> getAll() {
        String order = "id";
        // The order is fixed to "id", so the query always ends in "order by  id desc", listing the
        // highest id first.
        String sql = "select * from dbn_circle_info_list" + (order.equals("") ? "" : " order by  " + order + " desc");
        List<circle_info> list = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper<circle_info>() {
            @Override
            public circle_info mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, sql, null);

        return list;
    }

    public List<circle_info> getAllWithPosttype() {
        String order = "";
        // The inner join keeps only circles linked to posttypeid '1' in dbn_circle_info_posttype.
        // The group by on t1.circle_id returns one row per circle even if it has several matching
        // link rows. With order empty, no sort clause is added.
        String sql = "select t1.* from dbn_circle_info_list t1 inner join dbn_circle_info_posttype t2  on t1.circle_id=t2.circle_id where t2.posttypeid='1' group by t1.circle_id " + (order.equals("") ? "" : " order by  " + order + " desc");
        AppLog.debug("getList-sql:" + sql);
        List<circle_info> list = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper<circle_info>() {
            @Override
            public circle_info mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, sql, null);

        return list;
    }

    /**
     * strField is a raw where clause whose ? marks are bound from strFieldValueList, and order
     * names one column sorted descending. Both strings must be non-null, since equals is called on
     * them. For example, query("circle_id=?", {"7"}, "") runs "select * from dbn_circle_info_list
     * where  circle_id=?".
     */
    public List<circle_info> query(String strField, String[] strFieldValueList, String order) {
        String sql = "select * from dbn_circle_info_list" + (strField.equals("") ? "" : " where  " + strField)
                + (order.equals("") ? "" : " order by  " + order + " desc");
        List<circle_info> list = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper<circle_info>() {
            @Override
            public circle_info mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, sql, strFieldValueList);

        return list;
    }

    public circle_info fromCursor(Cursor cursor) {
        circle_info model = new circle_info();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setCircleid(cursor.getString(cursor.getColumnIndex("circle_id")));
        model.setCirclename(cursor.getString(cursor.getColumnIndex("circle_name")));
        model.setSubtitle(cursor.getString(cursor.getColumnIndex("circle_subtitle")));
        model.setImgUrl(cursor.getString(cursor.getColumnIndex("circle_imgUrl")));
        model.setDate(cursor.getString(cursor.getColumnIndex("circle_date")));
        // isadd is not a stored column; every circle read here is given "1".
        model.setIsadd("1");
        return model;
    }

    //同时更新多条数据
    public boolean replaceAll(final List<circle_info> datalist) {
        // Without a database name the method returns false before touching the database.
        if (CommonUtils.getDbName().equals("")) return false;
        boolean saveFlag = true;
        try {
            saveFlag = DatabaseManager.getInstance().executeTransaction(new DatabaseManager.TransactionCallback() {
                @Override
                public void execute(SQLiteDatabase db) {
                    // The list is walked from its end, so among entries with the same circle_id,
                    // the one earlier in the list is written last.
                    for (int i = datalist.size() - 1; i >= 0; i--) {
                        circle_info model = datalist.get(i);
                        // SQLite REPLACE inserts a row, or, on a unique-key conflict, deletes the
                        // old row and inserts the new one.
                        String sql = "Replace  INTO  dbn_circle_info_list(circle_id,circle_name,circle_subtitle,circle_imgUrl,circle_date) VALUES (?,?,?,?,?);";
                        // String.valueOf stores a null id or name as the text "null", not as SQL NULL.
                        db.execSQL(sql, new Object[]{
                                String.valueOf(model.getCircleid()),
                                String.valueOf(model.getCirclename()),
                                model.getSubtitle(),
                                model.getImgUrl(),
                                model.getDate()});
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


    //同时删除多条数据
    public boolean deleteList(final List<circle_info> datalist) {
        // Unlike delete, this removes rows only and leaves CircleCache unchanged.
        if (CommonUtils.getDbName().equals("")) return false;
        boolean saveFlag = true;
        try {
            saveFlag = DatabaseManager.getInstance().executeTransaction(new DatabaseManager.TransactionCallback() {
                @Override
                public void execute(SQLiteDatabase db) {
                    for (circle_info model : datalist) {
                        String sql = "delete  from  dbn_circle_info_list where circle_id=?";
                        // The id is bound as is, not through String.valueOf as in replaceAll.
                        db.execSQL(sql, new Object[]{model.getCircleid()});
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            saveFlag = false;
        }
        return saveFlag;
    }

}
