/*
 * Keeps circle posts in dbn_circlelist and maps each row to a circle_list_model; single-row writes
 * and existence checks are keyed by note id. insert checks existsByNoteId and falls back to
 * update, which matches on circlelist_noteid. saveAll writes a batch in one transaction and stamps
 * each item with the given source. All reads pass through query, which builds the where and
 * descending order clauses. fromCursor then turns each row into a model and copies its comment and
 * praise totals into the temp fields. No in-memory cache is involved, unlike CircleInfoDao.
 */
package com.dorravex.OAConnect.Manager.circle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.circle.circle_list_model;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.List;

public class CircleListDao {


    /**
     * Lazily created shared instance, returned by getInstance.
     */
    static CircleListDao instance;

    public static CircleListDao getInstance() {
        if (instance == null)
            instance = new CircleListDao();
        return instance;
    }

    /** 新增 */
    public long insert(circle_list_model model) {
        // For an unseen note id, this returns the result of DatabaseManager.insert. Otherwise it
        // returns update's result, which is the circle id as a long or -1.
        ContentValues initialValues = new ContentValues();
        // 将要添加的数据打包
        initialValues = toContentValues(model);
        // 执行添加操作
        if (!existsByNoteId(model.getNote_Id())) {
            // 不存在：插入数据
            return DatabaseManager.getInstance()
                    .insert("dbn_circlelist", initialValues);
        } else {
            // 已经存在：修改数据
            return update(model);
        }
    }

    // 修改
    public long update(final circle_list_model model) {
        ContentValues initialValues = new ContentValues();
        // Stays -1 when no row has this note id, or when an exception occurs. That includes a
        // circle id that Long.parseLong cannot read, such as "abc".
        long result = -1;
        try {
            initialValues = toContentValues(model);
            if (DatabaseManager
                    .getInstance()
                    .update(
                            "dbn_circlelist",
                            initialValues,
                            "circlelist_noteid=?",
                            new String[] { String.valueOf(model.getNote_Id()) }) > 0) {
                // Success returns the circle id parsed as a number, not a row count; circle id
                // "12" yields 12.
                result = Long.parseLong(model.getCircle_Id());
            }
        } catch (Exception e) {
            // The exception is discarded, and result stays -1.
            e.toString();
        }
        return result;
    }

    // 删除圆圈列表信息
    public void deleteByNoteId(final String noteid) {
        // A null note id binds the text "null" through noteid + "".
        DatabaseManager.getInstance().delete("dbn_circlelist", "circlelist_noteid=?",
                new String[] { noteid + "" });
    }

    // 删除所有
    public void deleteAll() {
        DatabaseManager.getInstance().execSQL("delete from dbn_circlelist");
    }

    // 删除圆圈
    public void deleteByCircleId(final String circle_id) {
        // Removes every post of the given circle.
        DatabaseManager.getInstance().delete("dbn_circlelist", "circlelist_circleid=?",
                new String[] { circle_id + "" });

    }

    private ContentValues toContentValues(circle_list_model model) {
        ContentValues values = new ContentValues();
        values.put("circlelist_archiveId", model.getArchiveId());
        values.put("circlelist_circleid", model.getCircle_Id());
        values.put("circlelist_noteid", model.getNote_Id());
        values.put("circlelist_classify", model.getClassify());
        values.put("circlelist_content", model.getContent());
        values.put("circlelist_date", model.getDate());
        values.put("circlelist_icon", model.getIcon());
        values.put("circlelist_nickName", model.getNickName());
        values.put("circlelist_source", model.getSource());
        values.put("circlelist_style", model.getStyle());
        values.put("circlelist_type", model.getType());
        // The comment and praise totals are stored as text; fromCursor reads them back with
        // getInt.
        values.put("circlelist_Observation", model.getCommentTotal()+"");
        values.put("circlelist_Support", model.getPraiseTotal()+"");
        values.put("circlelist_IsSupport", model.getIsSupport());
        return values;
    }

    /**
     * 获取资源id的在圆圈里的广播信息对象
     */
    public circle_list_model getBySource(String source) {
        // Returns the first post with this source, or null when there is none.
        List<circle_list_model> list = query("circlelist_source=? ",
                new String[] { source + "" }, "");
        return (list.size() > 0) ? list.get(0) : null;
    }

    public circle_list_model getLatest() {
        // Picks the row with the greatest circlelist_date, as SQLite orders the stored values.
        circle_list_model info = DatabaseManager.getInstance().queryForObject(
                new DatabaseManager.RowMapper<circle_list_model>() {
                    @Override
                    public circle_list_model mapRow(Cursor cursor) {
                        return fromCursor(cursor);
                    }
                },
                "select  * from dbn_circlelist order by circlelist_date desc  LIMIT 1 ",
                null);
        return info;
    }

    /**
     * 获取某一个资源的广播
     */
    public List<circle_list_model> getListBySource(String source) {
        // Posts of one source, newest circlelist_date first.
        return query("circlelist_source=?",
                new String[] { source }, "circlelist_date");
    }


    /**
     * 获取全部圆圈的广播（不分圆圈）
     */
    public List<circle_list_model> getAll() {
        // An empty strField drops the where clause, so every post is returned, sorted by date
        // descending.
        return query("", new String[] {}, "circlelist_date");
    }

    /**
     * 判断notid是否存在于圆圈列表中
     */
    public boolean existsByNoteId(String postid) {
        // True when at least one row has this note id; StringUtil.isNotNull is checked before size
        // is read.
        List<circle_list_model> list = query("circlelist_noteid=?", new String[]{postid}, "circlelist_date");
        return StringUtil.isNotNull(list) && list.size() > 0;
    }


    /**
     * 根据条件获取圆圈的广播
     */
    public List<circle_list_model> query(String strField,
                                         String[] strFieldValueList, String order) {
        // For example, query("circlelist_source=?", {"s"}, "circlelist_date") builds "select *
        // from dbn_circlelist where  circlelist_source=? order by  circlelist_date desc". Both
        // strField and order must be non-null.
        String sql = "select * from dbn_circlelist"
                + (strField.equals("") ? "" : " where  "
                + strField)
                + (order.equals("") ? "" : " order by  " + order + " desc");

        List<circle_list_model> list = DatabaseManager.getInstance().queryForList(
                new DatabaseManager.RowMapper<circle_list_model>() {
                    @Override
                    public circle_list_model mapRow(Cursor cursor) {
                        return fromCursor(cursor);
                    }
                }, sql, strFieldValueList);

        return list;
    }

    // 对象转换器
    public circle_list_model fromCursor(Cursor cursor) {

        circle_list_model model = new circle_list_model();
        model.setId(cursor.getInt(cursor
                .getColumnIndex("circlelist_id")));
        model.setCircle_Id(cursor.getString(cursor
                .getColumnIndex("circlelist_circleid")));
        model.setNote_Id(cursor.getString(cursor
                .getColumnIndex("circlelist_noteid")));
        model.setClassify(cursor.getString(cursor
                .getColumnIndex("circlelist_classify")));
        model.setContent(cursor.getString(cursor
                .getColumnIndex("circlelist_content")));
        model.setDate(cursor.getString(cursor
                .getColumnIndex("circlelist_date")));
        model.setIcon(cursor.getString(cursor
                .getColumnIndex("circlelist_icon")));
        model.setNickName(cursor.getString(cursor
                .getColumnIndex("circlelist_nickName")));
        model.setSource(cursor.getString(cursor
                .getColumnIndex("circlelist_source")));
        model.setStyle(cursor.getInt(cursor
                .getColumnIndex("circlelist_style")));
        model.setType(cursor.getString(cursor
                .getColumnIndex("circlelist_type")));
        model.setArchiveId(cursor.getString(cursor.getColumnIndex("circlelist_archiveId")));
        model.setCommentTotal(cursor.getInt(cursor.getColumnIndex("circlelist_Observation")));
        // Each temp total starts equal to the stored total, and likewise for praise on the next
        // lines.
        model.setTempCommentTotal(model.getCommentTotal());
        model.setPraiseTotal(cursor.getInt(cursor.getColumnIndex("circlelist_Support")));
        model.setTempPraiseTotal(model.getPraiseTotal());
        model.setIsSupport(cursor.getString(cursor.getColumnIndex("circlelist_IsSupport")));
        return model;
    }

    /**
     * Synchronized, so calls on the shared instance run one at a time. An empty database name
     * returns false without writing.
     */
    public synchronized boolean saveAll(final List<circle_list_model> datalist,
                                        final String source) {
        if (CommonUtils.getDbName().equals("")) {
            return false;
        }
        boolean saveFlag = true;
        try {
            saveFlag = DatabaseManager.getInstance().executeTransaction(new DatabaseManager.TransactionCallback() {
                @Override
                public void execute(SQLiteDatabase db) {
                    for (circle_list_model model : datalist) {
                        // The caller's models are changed in place; each one's source is
                        // overwritten before it is saved.
                        model.setSource(source);
                        String sql = "Replace  INTO  dbn_circlelist(circlelist_archiveId,circlelist_circleid,circlelist_noteid,circlelist_classify,circlelist_content,circlelist_date,circlelist_icon,circlelist_nickName,circlelist_source,circlelist_style,circlelist_type, circlelist_Observation,circlelist_Support,circlelist_IsSupport) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
                        // String.valueOf turns null fields into the text "null"; style is bound as
                        // is.
                        Object[] args = new Object[] {
                                String.valueOf(model.getArchiveId()),
                                String.valueOf(model.getCircle_Id()),
                                String.valueOf(model.getNote_Id()),
                                String.valueOf(model.getClassify()),
                                String.valueOf(model.getContent()),
                                String.valueOf(model.getDate()),
                                String.valueOf(model.getIcon()),
                                String.valueOf(model.getNickName()),
                                String.valueOf(model.getSource()),
                                model.getStyle(),
                                String.valueOf(model.getType()),
                                String.valueOf(model.getCommentTotal()),
                                String.valueOf(model.getPraiseTotal()),
                                String.valueOf(model.getIsSupport()) };
                        // A failing row is printed and skipped, so the loop goes on and the
                        // transaction can still report success with that row missing.
                        try {
                            db.execSQL(sql, args);
                        } catch(Exception sqle) {
                            sqle.printStackTrace();
                        }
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
