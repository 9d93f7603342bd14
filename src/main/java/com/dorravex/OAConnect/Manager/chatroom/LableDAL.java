/*
 * Reads and writes label rows in the DBN_Lable table through DatabaseManager, turning each row
 * into a Lable_Model with fromCursor. Every mapped row also gets a count of its linked contacts
 * from ContactsLinkLableDao. Deleting by id or by code removes the label row first, then the
 * contact-label mappings for its code. updateById queues each successful change in SynchronousDal,
 * and replaceAll clears the table and rewrites it from a list inside one transaction. query is the
 * shared filter helper behind deleteById, existsByTitle and findByTitle.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Data.SynchronousDataStateEnum;
import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.Lable_Model;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.List;

/**
 * dal标签
 */
public class LableDAL extends BaseDal {
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static LableDAL instance = null;

    public static LableDAL getInstance() {
        if (instance == null) {
            instance = new LableDAL();

        }
        return instance;
    }

    /**
     * 更新标签
     *
     * @param model
     * @return 更新成功返回标签id，否则返回-1
     */
    public long updateById(Lable_Model model) {
        // This only updates the row whose Lable_ID equals model.Lable_ID and
        // never adds a row. It returns that id when at least one row changed, and -1 when nothing
        // matched or an exception was logged.
        ContentValues initialValues = new ContentValues();
        long RowIndex = -1;

        try {

            // Lable_ID is not among the values put, so the row keeps its key and only the title,
            // pinyin, timestamp and code columns are overwritten.
            initialValues = toContentValues(model);
            if (DatabaseManager.getInstance().update("DBN_Lable", initialValues,
                    "Lable_ID=" + model.Lable_ID, null) > 0) {

                RowIndex = model.Lable_ID;
                // Only an update that changed at least one row is queued. It is recorded as an
                // update keyed by the Lable_ID column, with the id passed as text.
                SynchronousDal.create(context).insertRecord("DBN_Lable",
                        "Lable_ID", RowIndex + "",
                        SynchronousDataStateEnum.SynchronousDataUpdate);

            }
        } catch (Exception ext) {
            AppLog.error("------------->CustomerDAL_Add_Ex=" + ext.toString());
        }

        return RowIndex;
    }

    /**
     * 根据id删除标签
     *
     * @param id
     */
    public void deleteById(String id) {
        // The label row is removed first, then the contact mappings keyed by that label's code.
        // Exceptions here reach the caller, unlike in deleteByCode.
        List<Lable_Model> lstData = query("Lable_ID=?", new String[]{id}, "");
        // The rows are read before this delete because their Lable_Code values are needed
        // afterwards to find the mappings, and they could not be looked up once deleted.
        DatabaseManager.getInstance().delete("DBN_Lable", "Lable_ID", id);

        // When the id matches no row the list is empty and no mapping is touched.
        for (Lable_Model model : lstData) {
            deleteLinkedContacts(model.getLable_Code());
        }
    }

    /**
     * 根据标签编码删除标签
     *
     * @param LableCode
     */
    public void deleteByCode(String LableCode) {
        // If the label delete throws, the mapping delete is skipped. Either exception is only
        // printed and never reaches the caller. A code that matches no label still has its
        // mappings removed.
        try {
            //删除标签
            DatabaseManager.getInstance().delete("DBN_Lable", "Lable_Code", LableCode);

            //删除联系人-标签mapping
            deleteLinkedContacts(LableCode);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    /**
     * 删除所有标签
     */
    public void deleteAll() {
        // Removes every label row. Unlike the single-row deletes, it leaves the contact mappings
        // in place.
        DatabaseManager.getInstance().execSQL("delete from DBN_Lable");
    }


    /**
     * 删除和标签相关联的联系人mapping
     *
     * @param Contacts_Link_Lable_LableCode
     * @return
     */
    private int deleteLinkedContacts(String Contacts_Link_Lable_LableCode) {
        // Returns whatever count the DAO reports; both delete methods ignore it.
        return ContactsLinkLableDao.getInstance().deleteByLabelCode(Contacts_Link_Lable_LableCode);
    }


    /**
     * 将model转为ContentValues类型
     *
     * @param m
     * @return
     */
    public ContentValues toContentValues(Lable_Model m) {
        // Lable_ID and the user count are left out, so these values can drive an update without
        // touching the key.
        ContentValues initialValues = new ContentValues();

        initialValues.put("Lable_Title", m.Lable_Title);
        initialValues.put("Lable_Title_PY", m.Lable_Title_PY);
        initialValues.put("Lable_Title_DateTimer", m.Lable_Title_DateTimer);
        initialValues.put("Lable_Code", m.Lable_Code);

        return initialValues;
    }

    /**
     * 分页读取DBN_Lable
     *
     * @param SearchName 根据SearchName查找DBN_Lable_Title and DBN_Lable_Title_PY，为空时返回null
     * @param StartIndex 起始页
     * @param PageSize   每页条数
     * @return
     */
    public List<Lable_Model> searchPage(String SearchName, int StartIndex, int PageSize) {
        List<Lable_Model> lstData = null;
        String strwhere = "";
        // An empty or null SearchName skips the query and returns null rather than an empty list.
        if (!StringUtil.isEmpty((Object) SearchName)) {
            // Either condition may hold. For "ab", the title may contain "ab" anywhere or the
            // pinyin may start with "ab".
            strwhere += " Lable_Title like ?";
            strwhere += " or Lable_Title_PY like ?";
            // StartIndex is 1-based. Page 3 with PageSize 20 gives offset (3-1)*20 = 40, so rows
            // 41 to 60 are returned in newest-first order.
            int iStartIndex = (StartIndex - 1) * PageSize;
            lstData = DatabaseManager.getInstance().queryForList(
                    new DatabaseManager.RowMapper() {
                        @Override
                        public Object mapRow(Cursor cursor) {
                            return toModel(cursor);
                        }

                        public Lable_Model toModel(Cursor cursor) {
                            return fromCursor(cursor);
                        }
                    },
                    "select  Lable_ID,Lable_Title,Lable_Title_PY,Lable_Title_DateTimer,Lable_Code from DBN_Lable where "
                            + strwhere
                            + " order by Lable_Title_DateTimer desc limit ? , ? ",
                    new String[]{"%" + SearchName + "%", SearchName + "%", iStartIndex + "", PageSize + ""});
        }

        return lstData;
    }

    /**
     * 根据标签编码找到标签
     *
     * @param Lable_Code
     * @return
     */
    public List<Lable_Model> findByCode(String Lable_Code) {
        List<Lable_Model> lstData = null;
        String strwhere = "Lable_Code=?";
        // An empty or null code returns null without querying, so callers must handle both null
        // and an empty list.
        if (StringUtil.isEmpty((Object) Lable_Code)) {
            return null;
        }
        lstData = DatabaseManager.getInstance().queryForList(
                new DatabaseManager.RowMapper() {
                    @Override
                    public Object mapRow(Cursor cursor) {
                        return toModel(cursor);
                    }

                    public Lable_Model toModel(Cursor cursor) {
                        return fromCursor(cursor);
                    }
                },
                "select  Lable_ID,Lable_Title,Lable_Title_PY,Lable_Title_DateTimer,Lable_Code from DBN_Lable where "
                        + strwhere + " order by Lable_Title_DateTimer desc  ",
                new String[]{Lable_Code + ""});

        return lstData;
    }

    /**
     * 得到全部
     *
     * @return
     */
    public List<Lable_Model> findAll() {
        List<Lable_Model> lstData = null;

        // Every label is mapped through fromCursor, so each row also runs its own contact-count
        // query.
        lstData = DatabaseManager.getInstance().queryForList(
                new DatabaseManager.RowMapper() {
                    @Override
                    public Object mapRow(Cursor cursor) {
                        return toModel(cursor);
                    }

                    public Lable_Model toModel(Cursor cursor) {
                        return fromCursor(cursor);
                    }
                },
                "select  Lable_ID,Lable_Title,Lable_Title_PY,Lable_Title_DateTimer,Lable_Code from DBN_Lable  order by Lable_Title_DateTimer desc  ",
                null);

        return lstData;
    }

    // 得到总记录数
    public int getCount() {
        int Rows = 0;
        // Counts rows directly without fromCursor, so no per-label contact count is computed.
        Rows = DatabaseManager.getInstance().queryForInt("select count(*)  from DBN_Lable ", (String[]) null);

        return Rows;
    }

    /**
     * @param strField           比如：pkId=? and name=? and address=?
     * @param order              比如 按什么字段排序 “order”排序
     * @param strFieldValueList: 比如{"pkId","name","address"}
     * @return
     */
    public List<Lable_Model> query(String strField, String[] strFieldValueList,
                                   String order) {
        // order must not be null, since equals is called on it. A non-empty value is always sorted
        // descending: "Lable_Title" becomes "order by  Lable_Title desc".
        order = order.equals("") ? "" : "order by  " + order + " desc";
        // strField must not be null either. Its ? placeholders must match strFieldValueList in
        // count and order.
        strField = strField.equals("") ? "" : " where  " + strField;

        // select * is enough because fromCursor finds each column by name.
        String sql = "select * from DBN_Lable " + strField + order;

        List<Lable_Model> lstData = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return toModel(cursor);
            }

            public Lable_Model toModel(Cursor cursor) {
                return fromCursor(cursor);
            }

        }, sql, strFieldValueList);

        return lstData;
    }

    /**
     * @param Lable_Title
     * @return
     * @Title:根据标签名称查询，判断是否存在相同的标签名称
     */
    public Boolean existsByTitle(String Lable_Title) {
        Boolean result = false;
        String strfield = "Lable_Title=?";
        String[] strfieldvaluelist = {Lable_Title + ""};
        // Each match still runs a contact count in fromCursor, although only the list size is used
        // here.
        List<Lable_Model> lstData = query(strfield, strfieldvaluelist, "Lable_Title");
        if (lstData.size() > 0) {
            result = true;
        }
        return result;
    }

    /**
     * @param Lable_Title
     * @return
     * @Title:根据标签名称查询标签
     */
    public List<Lable_Model> findByTitle(String Lable_Title) {
        String strfield = "Lable_Title=?";
        // Lable_Title + "" turns a null title into the four-letter string "null", so a null
        // argument searches for that literal text.
        String[] strfieldvaluelist = {Lable_Title + ""};
        List<Lable_Model> lstData = query(strfield, strfieldvaluelist, "Lable_Title");

        return lstData;
    }

    /**
     * 将游标cursor的DBN_Lable 表列表值赋给LableList
     *
     * @param cursor
     * @return
     */
    private Lable_Model fromCursor(Cursor cursor) {
        Lable_Model model = new Lable_Model();
        model
                .setLable_ID(cursor.getInt(cursor.getColumnIndex("Lable_ID")));
        model.setLable_Title(cursor.getString(cursor
                .getColumnIndex("Lable_Title")));
        model.setLable_Title_PY(cursor.getString(cursor
                .getColumnIndex("Lable_Title_PY")));
        model.setLable_Title_DateTimer(cursor.getString(cursor
                .getColumnIndex("Lable_Title_DateTimer")));
        model.setLable_Code(cursor.getString(cursor
                .getColumnIndex("Lable_Code")));


        // If the count fails, the exception is printed, Lable_UserCount stays unset and the row is
        // still returned.
        try {
            //设置标签有多少客户
            int Lable_UserCount = ContactsLinkLableDao.getInstance().countByLabelCode(model.getLable_Code());
            // The count is kept as a string: 5 linked contacts become "5".
            model.setLable_UserCount(Lable_UserCount + "");
        } catch (Exception ext) {
            ext.printStackTrace();
        }
        return model;
    }

    /**
     * 向数据库里面同步标签
     *
     * @param DBN_Lablelist
     * @return
     */
    public boolean replaceAll(final List<Lable_Model> DBN_Lablelist) {
        // Returns false without touching the table when the list is empty or
        // CommonUtils.getDbName() is empty. Otherwise it returns the result of runInTransaction.
        return DBN_Lablelist.size() > 0 && !CommonUtils.getDbName().equals("") ? DatabaseManager.getInstance()
                .runInTransaction(new DatabaseManager.TransactionCallback() {
                    @Override
                    public void onTransaction(SQLiteDatabase db) {
                        String sql = "";
                        // 清空数据
                        deleteAll();
                        // Lable_ID is not in the column list, so the new rows take whatever id the
                        // table assigns rather than one from the model.
                        for (Lable_Model Lable_Model : DBN_Lablelist) {
                            // 插入数据
                            sql = "Replace  INTO  DBN_Lable (Lable_Title,Lable_Title_PY,Lable_Title_DateTimer,"
                                    + "Lable_Code) VALUES (?,?,?,?);";
                            // REPLACE overwrites an existing row only on a unique-key conflict.
                            // Which columns are unique is set by the table definition.
                            db.execSQL(sql, new Object[]{
                                    Lable_Model.Lable_Title,
                                    Lable_Model.Lable_Title_PY,
                                    Lable_Model.Lable_Title_DateTimer,
                                    Lable_Model.Lable_Code});
                        }

                    }
                }) : false;
    }
}
