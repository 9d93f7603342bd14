/*
 * Keeps a per-user contact record (userId, userName, userIcon) in the dbn_ContactInterest table
 * through DatabaseManager. save chooses between insert and update by first querying for the
 * userId. save, insert and query return early when CommonUtils reports no database name. Rows are
 * read back through readFromCursor, and the list reads order by id descending. Batch replacement
 * runs in one transaction and logs each statement it executes.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.ContactInterestModel;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactInterestDao extends BaseDal {
    private static ContactInterestDao instance = null;

    public ContactInterestDao() {
         // Sets tableName directly; every method here builds its SQL from that field.
         tableName = "dbn_ContactInterest";
    }

    public static ContactInterestDao getInstance() {
        if (instance == null) {
            instance = new ContactInterestDao();
        }
        return instance;
    }

    /**
     * Escapes single quotes for a quoted SQL literal; null becomes "null" as in plain concatenation.
     */
    private static String escapeSql(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Each model goes through save on its own, so each entry costs an existence query plus an
     * insert or an update, with no shared transaction. A null list throws.
     */
    public void insertList(List<ContactInterestModel> list) {
        for (ContactInterestModel model : list) {
            save(model);
        }
    }

    public long save(ContactInterestModel model) {
        // Returns 0 without touching the table when CommonUtils reports no database name.
        if(CommonUtils.getDbName().equals("")){
            return 0;
        }else {
            long id = 0;
            // An existing userId is updated in place; otherwise a new row is added. The result is
            // insert's return value, or update's model id or -1.
            if(!existsByUserId(model.getUserId())){
                id = insert(model);
            } else {
                id = update(model);
            }
            return id;
        }
    }

    public long insert(ContactInterestModel model) {

        if(CommonUtils.getDbName().equals("")){
            return 0;
        }else {
            return DatabaseManager.getInstance().insert(tableName, toContentValues(model));
        }
    }

    public long update(ContactInterestModel model) {
        long RowIndex = -1;
        // Returns the model's own id when at least one row with its userId changed, and -1
        // otherwise. id is not among the written columns, so the stored id stays unchanged.
        if (DatabaseManager.getInstance().update(tableName, toContentValues(model), "userId" + "=?", new String[]{model.getUserId() + ""}) > 0) {
            RowIndex = model.getId();
        }
        return RowIndex;
    }

    public void deleteById(String id) {
        // deleteByField matches the id column against the given string.
        DatabaseManager.getInstance().deleteByField(tableName, "id" , id);
    }

    public void deleteAll() {
        // Removes every row in the table with a single unconditional statement.
        DatabaseManager.getInstance().execSQL("delete from " + tableName);
    }

    public int deleteByUserId(String userId) {
        int id = 0;
        // An empty userId deletes nothing and returns 0; otherwise delete's result is returned.
        if (!StringUtil.isEmpty(userId)) {
            id = DatabaseManager.getInstance().delete(tableName, "userId" + "=?", new String[]{userId + ""});
        }
        return id;
    }

    private ContentValues toContentValues(ContactInterestModel model){
        ContentValues initialValues = new ContentValues();
        initialValues.put("userId", model.getUserId());
        initialValues.put("userIcon", model.getUserIcon());
        initialValues.put("userName", model.getUserName());
        return initialValues;
    }

    public List<ContactInterestModel> getPage(final int pageNO, final int pageSize) {
        // Pages are 1-based. For example, pageNO 3 with pageSize 10 skips 20 rows and returns the
        // next 10, highest id first.
        int starIndex = (pageNO - 1) * pageSize;

        List<ContactInterestModel> modellist = DatabaseManager.getInstance().queryList(
                new DatabaseManager.RowMapper() {
                    @Override
                    public ContactInterestModel mapRow(final Cursor rs) {
                        return readFromCursor(rs);
                    }
                }, "select * from " + tableName + "  order by "+
                        "id" + " desc limit ? , ? ", new String[]{starIndex + "", pageSize + ""});

        return modellist;
    }

    public ContactInterestModel getByUserId(String userId) {
        ContactInterestModel model = null;
        if(!StringUtil.isEmpty(userId)){
            String strsql =  "select * from " + tableName + " where "
                  + "userId" + "=? order by "+ "id" + " desc  ";

            List<ContactInterestModel> list = DatabaseManager.getInstance().queryList(
                    new DatabaseManager.RowMapper() {
                        @Override
                        public ContactInterestModel mapRow(final Cursor rs) {
                            return readFromCursor(rs);
                        }
                    }, strsql, new String[]{userId + ""}
            );
            // When several rows share the userId, the descending id order makes the first one the
            // row with the highest id.
            if(list.size() > 0) {
                model = list.get(0);
            }
        }
        return model;
    }

    public List<ContactInterestModel> getAll() {
        List<ContactInterestModel>  modellist = null;
        String strsql =  "select * from " + tableName + "  order by "+ "id" + " desc  ";

        modellist = DatabaseManager.getInstance().queryList(
                new DatabaseManager.RowMapper() {
                    @Override
                    public ContactInterestModel mapRow(final Cursor rs) {
                        return readFromCursor(rs);
                    }
                }, strsql, null
        );
        // An empty result becomes null rather than an empty list, so callers must check for null.
        if(modellist.size() <= 0) {
            modellist = null;
        }
        return modellist;
    }


    public List<ContactInterestModel> query(String strField, String[] strFieldValueList, String order) {
        List<ContactInterestModel> modelList = new ArrayList<ContactInterestModel>();
        StringBuilder strsql = new StringBuilder();
        strsql.append("select * from " + tableName);
        // strField and order must be non-null. strField is inserted as raw SQL, with its values
        // bound from strFieldValueList.
        strsql.append(" " + (strField.equals("") ? "" : " where  " + strField));
        strsql.append( order.equals("")? "" :"order by  "+order+" desc");
        // The SQL is already built at this point, but with no database name an empty list is
        // returned and no query runs.
        if (CommonUtils.getDbName().equals("")) {
            return modelList;
        }else {
            List<ContactInterestModel> list = DatabaseManager.getInstance().queryList(
                    new DatabaseManager.RowMapper() {
                        @Override
                        public ContactInterestModel mapRow(final Cursor rs) {
                            return readFromCursor(rs);
                        }
                    }, strsql.toString(), strFieldValueList
            );
            modelList = list;
            return modelList;
        }
    }

    /**
     * 是否存在: 通过 userId
     */
    public Boolean existsByUserId(String userId){
        List<ContactInterestModel> models = new ArrayList<ContactInterestModel>();
        String strField = ("userId" + "=?");
        // Appending "" turns a null userId into the text null, and that text is what the lookup
        // then matches.
        String[] strFieldValueList = new String[] {userId + ""};
        models = query(strField, strFieldValueList, "");
        if (models.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * replace all given contacts
     *
     * @param modellist
     */
    public void replaceAll(final List<ContactInterestModel> modellist) {
        try {
            // A null or empty list does nothing. Any exception from the transaction is caught and
            // only printed, so the caller gets no failure signal.
            if(modellist!=null) {
                if(modellist == null || modellist.size() > 0) {
                    DatabaseManager.getInstance().runInTransaction(new DatabaseManager.TransactionCallback() {
                        @Override
                        public void doInTransaction(SQLiteDatabase db) {
                            for (final ContactInterestModel model : modellist) {
                                // Values are inlined in the order userId, userName, userIcon after
                                // escapeSql. REPLACE overwrites rather than duplicates only where
                                // a unique key on these values conflicts. The id column is never
                                // set here.
                                String sql = "Replace " + " INTO  " + tableName + "(" + "userId" + "," + "userName" + ","
                                        + "" + "userIcon" + ") VALUES ('" + escapeSql(model.getUserId()) + "'," + "'" + escapeSql(model.getUserName()) + "'," +
                                        "'" + escapeSql(model.getUserIcon()) + "');";
                                db.execSQL(sql);

                                // Logs each full statement, including the user's name and icon, at
                                // debug level.
                                AppLogger.debug(this, "--------------------BeginTraceContactsInters:" + sql);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the id column plus the three columns this class writes. The cursor must come from a
     * query that selects all four.
     */
    private ContactInterestModel readFromCursor(Cursor rs) {
        ContactInterestModel model = new ContactInterestModel();
        model.setId(rs.getInt(rs.getColumnIndex("id")));
        model.setUserId(rs.getString(rs.getColumnIndex("userId")));
        model.setUserName(rs.getString(rs.getColumnIndex("userName")));
        model.setUserIcon(rs.getString(rs.getColumnIndex("userIcon")));
        return model;
    }

}
