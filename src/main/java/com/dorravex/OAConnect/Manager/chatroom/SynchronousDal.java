/*
 * Stores and reads rows of the dbn_Synchronous table through the shared DatabaseManager. Each row
 * records a table name, a field, that field's value and a state string. insertRecord builds a
 * model from those four parts and passes it to insert. toContentValues maps a model to columns,
 * and the queries map rows back with fromCursor. Task lists come highest Synchronous_ID first, and
 * existsById goes through queryWithFilter.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorravex.OAConnect.Data.SynchronousDataStateEnum;
import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.dbn_Synchronous_Model;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步任务表 dbn_Synchronous 的数据访问。
 */
public class SynchronousDal {

    private final Context context;

    /* 创建一个新的SynchronousDal。 */
    public SynchronousDal(Context context) {
        this.context = context;
    }

    /**
     * 返回一个新的SynchronousDal。
     * @param context 应用上下文
     * @return 新的SynchronousDal
     */
    public static SynchronousDal create(Context context) {
        return new SynchronousDal(context);
    }

    /* 向数据库新增一条记录并返回数据库的插入结果 */
    public long insert(dbn_Synchronous_Model model) {
        return DatabaseManager.getInstance().insert("dbn_Synchronous", toContentValues(model));
    }

    /* 插入一个单独的记录表范围。 */

    public long insertRecord(String tablename, String tableField, String Value, SynchronousDataStateEnum state) {
        dbn_Synchronous_Model model = new dbn_Synchronous_Model();
        model.setSynchronous_TableName(tablename);
        model.setSynchronous_TableFeild(tableField);
        model.setSynchronous_FeildValue(Value);
        // The state is stored as the enum constant's toString text, which is the form
        // queryByTableAndState must be given to match it.
        model.setSynchronous_State(state.toString());
        return insert(model);
    }

    /*更新指定行与一组值。 */
    public long update(dbn_Synchronous_Model model) {
        long RowIndex = -1;
        ContentValues initialValues = new ContentValues();
        initialValues = toContentValues(model);

        // Returns the model's Synchronous_ID when at least one row matched it, otherwise -1.
        // Nothing is caught here, so an exception from the update reaches the caller.
        if (DatabaseManager.getInstance().update("dbn_Synchronous", initialValues, "Synchronous_ID=" + model.Synchronous_ID, null) > 0)
            RowIndex = model.Synchronous_ID;
        return RowIndex;
    }

    /* 按ID删除记录。 */
    public void deleteById(int id) {
        // The int id is turned into text for deleteByField.
        DatabaseManager.getInstance().deleteByField("dbn_Synchronous", "Synchronous_ID", "" + id);
    }

    /* 删除表中所有记录. */
    public void deleteAll() {
        DatabaseManager.getInstance().execSQL("delete from dbn_Synchronous");
    }

    /* 删除所有从用户记录. */
    public int deleteByFromUser(String fromuser) {
        int RowIndex = 0;
        // An empty fromuser skips the delete and returns 0.
        if (!StringUtil.isEmpty((Object) fromuser))

            RowIndex = DatabaseManager.getInstance().delete("dbn_Synchronous", "from=?", new String[] { "" + fromuser });
        return RowIndex;
    }

    /* 创建内容值集合. */
    private ContentValues toContentValues(dbn_Synchronous_Model model) {
        // Synchronous_ID is not among the values, so insert does not set it and update never
        // changes it.
        ContentValues initialValues = new ContentValues();
        initialValues.put("Synchronous_TableName", model.Synchronous_TableName);
        initialValues.put("Synchronous_TableFeild", model.Synchronous_TableFeild);
        initialValues.put("Synchronous_FeildValue", model.Synchronous_FeildValue);
        initialValues.put("Synchronous_State", model.Synchronous_State);
        return initialValues;
    }

    /* 返回所有的同步服务器任务数据记录。 */
    public List<dbn_Synchronous_Model> queryAll() {
        List<dbn_Synchronous_Model> list = new ArrayList<dbn_Synchronous_Model>();
        // The initial empty list is replaced by the query result. The statement has no
        // placeholders, so a null argument array is passed.
        list = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<dbn_Synchronous_Model>() {
                                         @Override
                                         public dbn_Synchronous_Model mapRow(Cursor cursor) {
                                             return fromCursor(cursor);
                                         }
                                     }, "select Synchronous_ID,Synchronous_TableName,Synchronous_TableFeild,Synchronous_FeildValue,Synchronous_State from dbn_Synchronous order by Synchronous_ID desc ",
                null);
        return list;
    }

    /* 按表名和状态查询记录 */
    public List<dbn_Synchronous_Model> queryByTableAndState(String table, String state) {
        List<dbn_Synchronous_Model> list = new ArrayList<dbn_Synchronous_Model>();
        // Both the table name and the state must match exactly. Because of "" + table, a null
        // table is bound as the text "null".
        list = DatabaseManager
                .getInstance()
                .query(new DatabaseManager.RowMapper<dbn_Synchronous_Model>() {
                        @Override
                        public dbn_Synchronous_Model mapRow(Cursor cursor) {
                            return fromCursor(cursor);
                        }
                    },
                        "select Synchronous_ID,Synchronous_TableName,Synchronous_TableFeild,Synchronous_FeildValue,Synchronous_State from dbn_Synchronous where Synchronous_TableName=? and Synchronous_State=?  order by Synchronous_ID desc ",
                        new String[] { "" + table, "" + state });

        return list;
    }

    /**
     * 同步表中的数据记录计数
     * @return 记录数
     */
    public int count() {
        return DatabaseManager.getInstance().queryInt("select count(*)  from dbn_Synchronous ", (String[])null);
    }

    public List<dbn_Synchronous_Model> queryWithFilter(String strField, String[] strFieldValueList, String ord) {
        // An empty strField or ord omits the where or order clause; a non-empty ord always sorts
        // descending. Neither may be null, since equals is called on both.
        String sql = "select * from dbn_Synchronous "
                + (strField.equals("") ? "" : (" where  " + strField))
                + (ord.equals("") ? "" : ("order by  " + ord + " desc"));

        List<dbn_Synchronous_Model> list = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<dbn_Synchronous_Model>() {
            @Override
            public dbn_Synchronous_Model mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, sql, strFieldValueList);

        return list;
    }

    public Boolean existsById(String id) {
        String strfield = "Synchronous_ID=?";
        String[] strfieldvaluelist = new String[] { "" + id };
        // True when any row has this Synchronous_ID; the id is bound as text.
        return queryWithFilter(strfield, strfieldvaluelist, "Synchronous_ID").size() > 0;
    }

    public dbn_Synchronous_Model fromCursor(Cursor cursor) {
        dbn_Synchronous_Model model = new dbn_Synchronous_Model();
        // Columns are read by name, so any query passed through fromCursor must select all five of
        // them.
        model.setSynchronous_ID(cursor.getInt(cursor.getColumnIndex("Synchronous_ID")));
        model.setSynchronous_TableName(cursor.getString(cursor.getColumnIndex("Synchronous_TableName")));
        model.setSynchronous_TableFeild(cursor.getString(cursor.getColumnIndex("Synchronous_TableFeild")));
        model.setSynchronous_FeildValue(cursor.getString(cursor.getColumnIndex("Synchronous_FeildValue")));
        model.setSynchronous_State(cursor.getString(cursor.getColumnIndex("Synchronous_State")));
        return model;
    }

}
