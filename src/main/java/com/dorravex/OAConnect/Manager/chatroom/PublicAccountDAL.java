/*
 * Stores and queries public accounts in the SQLite table dbn_publicAccount, through the shared
 * DatabaseManager and one lazily created instance of this class. Single-record saves go through
 * toContentValues, which includes only the fields the model has set. The batch methods instead
 * bind all 24 columns through matching SQL and argument builders inside DatabaseManager
 * transactions. Most writes key on account_accountid, where an existence check picks an update or
 * a REPLACE insert. Reads map rows back with fromCursor, and several delete paths also clear the
 * account's menus and chat list entries.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Data.AccountMarkEnum;
import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.ArrayList;
import java.util.List;

// 添加公众表。数据访问层
public class PublicAccountDAL extends BaseDal {
    /**
     * Shared instance. It is null until the first getInstance call creates it, and every later
     * call returns that same object.
     */
    private static PublicAccountDAL instance = null;
    private PublicAccountDAL() {
    }

    /**
     * Creates the instance on the first call and returns it afterwards. The constructor is
     * private, so this is the only way to obtain the DAL.
     */
    public static PublicAccountDAL getInstance() {
        if (instance == null) {
            instance = new PublicAccountDAL();
        }
        return instance;
    }

    //region 公共基础操作
    //region 创建数据库信息

    /**
     * 要更新的字段
     */
    private final String columnList = "account_accountid,account_name,account_headICO,account_mainico,account_manager,account_contact,account_type,account_intro,account_state,account_notes,account_isforce,account_JID,"
            + "account_isEnable,account_createDate,account_forceTime,account_mark,account_order,account_attachMenu,account_adviseUrl,account_messageUrl,account_serviceUrl,account_isService,account_isHidden,account_py";

    /**
     * 新增
     *
     * @param model
     * @return
     */
    public long saveAccount(PublicAccountModel model) {
        // Inserts a new row when no row has this account_accountid yet, and otherwise updates the
        // existing one. When getUsername() returns the empty string, it writes nothing and returns
        // -1. On the update path the result is the model's own account_id, not a value read from
        // the database.
        long rowIndex=-1;
        // getUsername comes from BaseDal, and the save is refused outright while it is the empty
        // string.
        if (getUsername().equals("")) {
            return rowIndex;
        }
        // The existence check means repeated saves of the same account id do not add rows. The
        // check and the following write are two separate calls.
        if (existsAccountId(model.getaccount_accountid())==false) {
            ContentValues initialValues = new ContentValues();
            initialValues = toContentValues(model);
            // Fields the model left unset are absent from the values, so those columns take the
            // table's defaults. account_isEnable is never among the values.
            rowIndex = DatabaseManager.getInstance().insert("dbn_publicAccount", initialValues);
        }
        else
        {
            // Any existing row is changed only in the columns toContentValues includes.
            rowIndex = updateAccount(model);
        }
        return rowIndex;
    }

    /**
     * 修改点击数并保存到order
     * @return
     */
    public boolean resetOrderFromClicks(){
        ContentValues initialValues;
        initialValues = new ContentValues();
        boolean bol=false;
        try{
            // Copies every row's click count into its sort position, so lists ordered by
            // account_order then follow popularity. Returns false only if execSQL throws, and the
            // exception is printed rather than rethrown.
            String sql="update dbn_publicAccount set account_order=account_clickNumber";
            DatabaseManager.getInstance().execSQL(sql);
            bol=true;
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return bol;
    }

    /**
     * Partially updates the row matching the model's account_accountid. Only the columns that
     * toContentValues emits are written, so unset fields keep their stored values. The method
     * returns model.account_id when at least one row changed, and -1 when none matched or an
     * exception was logged.
     */
    public long updateAccount(PublicAccountModel model) {
        ContentValues initialValues;
        long rowIndex = -1;
        try {
            initialValues = new ContentValues();
            initialValues = toContentValues(model);
            // account_accountid + "" turns a null id into the text "null", so the where clause
            // never compares against SQL NULL.
            if (DatabaseManager.getInstance().update("dbn_publicAccount", initialValues, "account_accountid=?", new String[]{model.account_accountid + ""}) > 0) {
                rowIndex = model.account_id;
            }
        } catch (Exception ex) {
            AppLog.error("------------->CustomerDAL_Add_Ex=" + ex.toString());

        }
        return rowIndex;

    }
    /**
     * The row is looked up first because its account_accountid is needed to delete the account's
     * menus. Doing the lookup after the delete would find nothing. If no row has this id, the
     * menus are left alone and the delete removes nothing.
     */
    private void deleteById(String id)
    {
        PublicAccountModel model = this.findById(id);
        if (model != null) {
            MenuDao.getInstance().deleteByAccountId(model.account_accountid);
        }
        DatabaseManager.getInstance().deleteByField("dbn_publicAccount", "account_id", id);
    }
    /**
     * 删除同名的
     * @param accountid
     * @param id
     */
    public void deleteDuplicates(String accountid,String id)
    {
        // Removes every row with this account_accountid except the one whose account_id equals id.
        // With listDuplicateAccounts, pass the summary's account_clickNumber, which holds the
        // largest account_id. Example: rows 3, 7 and 9 for account "A" give the summary id 9, and
        // deleteDuplicates("A", "9") removes rows 3 and 7.
        DatabaseManager.getInstance().delete("dbn_publicAccount", "account_id!=? and account_accountid=?", new String[]{id, accountid});
    }
    /**
     * 删除所有数据
     */
    public void deleteAll() {
        // Clears only this table. Menus, chat messages and chat list entries for the removed
        // accounts stay in their own tables.
        DatabaseManager.getInstance().execSQL("delete from dbn_publicAccount");
    }

    /**
     * 根据AccountId删除指定的记录
     *
     * @param accountId 当前帐号id
     * @return
     */
    public int deleteByAccountId(String accountId) {
        // Cascades the delete in order: the account's menus, its public account chat messages, its
        // entry in the chat list, and finally its own rows. An empty or null id deletes nothing
        // and returns 0. Otherwise it returns the number of dbn_publicAccount rows removed.
        int count = 0;
        if (!StringUtil.isEmpty(accountId)) {
            MenuDao.getInstance().deleteByAccountId(accountId);
            PublicAccountChatMessageManager.getInstance().deleteByAccount(accountId);

            //删除消息对象
            ChatMessageListManager.getInstance().deleteByPublicId(accountId);
            //删除自己
            count = DatabaseManager.getInstance().delete("dbn_publicAccount", "account_accountid=?", new String[]{accountId + ""});
        }
        return count;
    }

    /**
     * Clears the account's chat messages and chat list entry but keeps the account row. The row is
     * rewritten through updateAccount with whatever fields the model carries. The method returns 0
     * when StringUtil.isEmpty reports the model as empty, and 1 otherwise, even when the update
     * matched no row.
     */
    public int deleteAccount(PublicAccountModel model) {
        int count = 0;
        if (StringUtil.isEmpty(model)) {
            count = 0;
        } else {
            PublicAccountChatMessageManager.getInstance().deleteByAccount(model.getaccount_accountid());
            //删除消息对象
            ChatMessageListManager.getInstance().deleteByPublicId(model.getaccount_accountid());
            //执行修改
            updateAccount(model);
            // The count is fixed at 1 and does not reflect updateAccount's result.
            count = 1;
        }
        return count;
    }

    //region 转换数据库列表
    private ContentValues toContentValues(PublicAccountModel model) {
        // Builds the values for saveAccount and updateAccount, skipping fields that look unset so
        // an update leaves those columns untouched. Strings count as unset when null.
        // account_state, account_forceTime and account_createDate count as unset at 0 or below.
        // account_order and account_clickNumber count as unset only below 0. Example: a model with
        // state 0 and order 0 writes account_order = 0 but leaves account_state as stored.
        ContentValues contentValues = new ContentValues();

        if (model.account_accountid != null) {
            contentValues.put("account_accountid", model.account_accountid);
        }
        if (model.account_name != null) {
            contentValues.put("account_name", model.account_name);
        }
        if (model.account_headICO != null) {
            contentValues.put("account_headICO", model.account_headICO);
        }
        if (model.account_mainico != null) {
            contentValues.put("account_mainico", model.account_mainico);
        }
        if (model.account_manager != null) {
            contentValues.put("account_manager", model.account_manager);
        }
        if (model.account_contact != null) {
            contentValues.put("account_contact", model.account_contact);
        }
        if (model.account_type != null) {
            contentValues.put("account_type", model.account_type);
        }
        if (model.account_intro != null) {
            contentValues.put("account_intro", model.account_intro);
        }
        if (model.account_state > 0) {
            contentValues.put("account_state", model.account_state);
        }
        if(model.account_notes != null){
            contentValues.put("account_notes", model.account_notes);
        }
        //是否强制关注
        if(model.account_isforce != null){
            contentValues.put("account_isforce", model.account_isforce);
        }
        if (model.account_JID != null) {
            contentValues.put("account_JID", model.getaccount_JID());
        }
        //forceTime
        if(model.account_forceTime>0) {
            contentValues.put("account_forceTime", model.account_forceTime);
        }
        if(model.account_createDate>0) {
            contentValues.put("account_createDate", model.account_createDate);
        }
        if (model.account_mark != null) {
            contentValues.put("account_mark", model.account_mark.getValue());
        }
        // The threshold is -1 rather than 0 here, so an order or click count of 0 is still
        // written.
        if (model.account_order > -1) {
            contentValues.put("account_order", model.account_order);
        }
        if (model.account_clickNumber > -1) {
            contentValues.put("account_clickNumber", model.account_clickNumber);
        }
        if(model.account_attachMenu!=null)
        {
            contentValues.put("account_attachMenu", model.account_attachMenu);
        }
        if(model.account_adviseUrl!=null)
        {
            contentValues.put("account_adviseUrl", model.account_adviseUrl);
        }
        if(model.account_messageUrl!=null)
        {
            contentValues.put("account_messageUrl", model.account_messageUrl);
        }
        if(model.account_serviceUrl!=null)
        {
            contentValues.put("account_serviceUrl", model.account_serviceUrl);
        }
        // These three are always written, even when null, so an update can clear account_isHidden
        // or account_py.
        contentValues.put("account_isService", model.account_isService);
        contentValues.put("account_isHidden", model.account_isHidden);
        contentValues.put("account_py", model.account_py);

        return contentValues;
    }

    //endregion

    //endregion
    //region 查询基础操作


    /**
     * 分页查询
     * @param accountId 帐号id
     * @param pageIndex 分页索引
     * @param pageSize  分页大小
     * @return
     */
    public List<PublicAccountModel> listByAccountIdPage(String accountId, int pageIndex, int pageSize) {
        // An empty account id short-circuits to an empty list without touching the database.
        List<PublicAccountModel> customers = new ArrayList<>();
        if (StringUtil.isEmpty(accountId)) {
            return customers;
        } else {
            //从那里开始
            int iPageBegin = (pageIndex - 1) * pageSize;
            // pageIndex is 1-based, and the offset is (pageIndex - 1) * pageSize. Example:
            // pageIndex 3 with pageSize 20 gives offset 40, so rows 41 to 60 are returned, newest
            // account_id first. pageIndex 0 would give a negative offset.
            String strSQL = "select * from dbn_publicAccount where account_accountid=?  "+orderByIdSuffix+" " +
                    " limit ? , ? ";
            customers = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<PublicAccountModel>() {
                @Override
                public PublicAccountModel mapRow(Cursor cursor) {
                    return fromCursor(cursor);
                }
            }, strSQL, new String[]{accountId + "", iPageBegin + "", pageSize + ""});
            return customers;
        }
    }

    /**
     * 分页查询
     * @param jid JID
     * @param pageIndex 分页索引
     * @param pageSize  分页大小
     * @return
     */
    public List<PublicAccountModel> listByJidPage(String jid, int pageIndex, int pageSize) {
        // Works like listByAccountIdPage but filters on account_JID. An empty jid returns an empty
        // list.
        List<PublicAccountModel> customers = new ArrayList<>();
        if (StringUtil.isEmpty(jid)) {
            return customers;
        } else {
            //从那里开始
            int iPageBegin = (pageIndex - 1) * pageSize;
            // Uses the same 1-based paging as listByAccountIdPage. For example, pageIndex 1 with
            // pageSize 10 means offset 0 and up to 10 rows.
            String strSQL = "select * from dbn_publicAccount where account_JID=?   "+ orderByIdSuffix + " " +
                    "   limit ? , ? ";
            customers = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<PublicAccountModel>() {
                @Override
                public PublicAccountModel mapRow(Cursor cursor) {
                    return fromCursor(cursor);
                }
            }, strSQL, new String[]{jid + "", iPageBegin + "", pageSize + ""});
            return customers;
        }
    }

    /**
     * Returns every enabled, non-service, non-hidden account in the given state, highest
     * account_order first. It applies the same filter as listPagedByState but without a limit.
     */
    public List<PublicAccountModel> listEnabledByState(String state){
        List<PublicAccountModel> customers = new ArrayList<>();
        if (StringUtil.isEmpty(state)) {
            return customers;
        } else {
            // account_isHidden is compared with the text '0', which matches how batchUpdateHidden
            // binds it as a string and how fromCursor reads it as a string.
            String strSQL = "select * from dbn_publicAccount where account_state=? and account_isEnable=1 and  account_isService=0   and account_isHidden='0'  "
                    +orderByOrderSuffix+"   ";
            customers = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<PublicAccountModel>() {
                @Override
                public PublicAccountModel mapRow(Cursor cursor) {
                    return fromCursor(cursor);
                }
            }, strSQL, new String[]{state + ""});
            return customers;
        }
    }

    /**
     * 查询全部
     * @return
     */
    public List<PublicAccountModel> listVisible(){
        List<PublicAccountModel> customers = new ArrayList<>();
        // Lists enabled, non-hidden accounts in any state. Service accounts (account_isService
        // descending) come before the rest, then each group follows account_order descending.
        String strSQL = "select * from dbn_publicAccount where account_isEnable=1  and account_isHidden='0'  "+ orderByServiceSuffix+"   ";
        customers = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<PublicAccountModel>() {
            @Override
            public PublicAccountModel mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, strSQL, new String[]{});
        return customers;
    }

    /**
     * 查询关注列表
     * @param state
     * @return
     */
    public List<PublicAccountModel> listEnabledOrderedByState(String state)
    {
        List<PublicAccountModel> customers = new ArrayList<>();
        if (StringUtil.isEmpty(state)) {
            return customers;
        } else {
            // Unlike the other state lists, this one keeps service and hidden accounts and sorts
            // account_order ascending, so the lowest order value comes first.
            String strSQL = "select * from dbn_publicAccount where account_state=? and account_isEnable=1    order by account_order asc   ";
            customers = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<PublicAccountModel>() {
                @Override
                public PublicAccountModel mapRow(Cursor cursor) {
                    return fromCursor(cursor);
                }
            }, strSQL, new String[]{state + ""});
            return customers;
        }
    }
    /**
     * 查询关注列表
     * @return
     */
    public List<PublicAccountModel> listOrderedByUserOrder(String state)
    {
        List<PublicAccountModel> customers = new ArrayList<>();
        if (StringUtil.isEmpty(state)) {
            return customers;
        } else {
            // The left join keeps accounts that have no row in dbn_PublicAccountOrder, and their
            // order_userorder is NULL. SQLite sorts NULL below every value, so with descending
            // order those accounts appear last. fromCursor reads only the account columns, so the
            // joined order value does not reach the model.
            String strSQL="select * from dbn_publicAccount p1 left join dbn_PublicAccountOrder p2 on p1.account_accountid=order_publicaccountid where p1.account_state=? and p1.account_isEnable=1    order by  order_userorder desc ";
            customers = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<PublicAccountModel>() {
                @Override
                public PublicAccountModel mapRow(Cursor cursor) {
                    return fromCursor(cursor);
                }
            }, strSQL, new String[]{state + ""});
            return customers;
        }
    }

    /**
     * 以PY进行排序，用于索引表
     * @return
     */
    public List<PublicAccountModel> listEnabledSortedByPy()
    {
        List<PublicAccountModel> customers = new ArrayList<>();
        // The state is fixed at 1 and bound as "1" rather than taken from a parameter. Results are
        // sorted by the account_py text so an index bar can group them.
        String strSQL = "select * from dbn_publicAccount where account_state =? and account_isEnable=1  order by account_py  asc   ";
        customers = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<PublicAccountModel>() {
            @Override
            public PublicAccountModel mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, strSQL, new String[]{1 + ""});
        return customers;
    }
    /**
     * Passes null arguments because the statement has no placeholders. Rows come newest account_id
     * first.
     */
    public List<PublicAccountModel> listAll() {
        List<PublicAccountModel> customers = new ArrayList<>();
        String strSQL = "select * from dbn_publicAccount   "+orderByIdSuffix+"   ";
        customers = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<PublicAccountModel>() {
            @Override
            public PublicAccountModel mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, strSQL, null);
        return customers;
    }
    /**
     * 分页
     *
     * @param state 状态
     * @return
     */
    public List<PublicAccountModel> listPagedByState(String state, int pageIndex, int pageSize) {
        List<PublicAccountModel> customers = new ArrayList<>();
        if (StringUtil.isEmpty(state)) {
            return customers;
        } else {
            int pageMin;
            // Same filter and order as listEnabledByState, with 1-based paging. Example: pageIndex
            // 2 with pageSize 15 gives offset 15, so rows 16 to 30 are returned.
            pageMin = (pageIndex - 1) * pageSize;
            String strSQL = "select * from dbn_publicAccount where account_state=? and account_isEnable=1 and  account_isService=0   and account_isHidden='0'  "
                    +orderByOrderSuffix+"  limit ? ,? ";
            customers = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<PublicAccountModel>() {
                @Override
                public PublicAccountModel mapRow(Cursor cursor) {
                    return fromCursor(cursor);
                }
            }, strSQL, new String[]{state + "", pageMin + "", pageSize + ""});
            return customers;
        }
    }

    /**
     * 分页
     *
     * @param state 状态
     * @return
     */
    public List<PublicAccountModel> listFirstPagesByState(String state, int pageIndex, int pageSize) {
        List<PublicAccountModel> customers = new ArrayList<>();
        if (StringUtil.isEmpty(state)) {
            return customers;
        } else {
            // The offset is always 0 and the limit grows with pageIndex, so the result holds pages
            // 1 through pageIndex together rather than one page.
            int pageMin =0;

            String strSQL = "select * from dbn_publicAccount where account_state=? and account_isEnable=1 and  account_isService=0   and account_isHidden='0'  "
                    +orderByOrderSuffix+"  limit ? ,? ";
            customers = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<PublicAccountModel>() {
                @Override
                public PublicAccountModel mapRow(Cursor cursor) {
                    return fromCursor(cursor);
                }
            }, strSQL, new String[]{state + "", pageMin + "", pageSize*pageIndex+ ""});
            return customers;
        }
    }
    /**
     * Finds account ids that occur in more than one row. Each result carries the occurrence count
     * in account_order and the largest account_id in account_clickNumber, since fromCursorSummary
     * stores it there.
     */
    public List<PublicAccountModel> listDuplicateAccounts(){
        List<PublicAccountModel> customers = new ArrayList<>();
        // The aliases reuse existing column names so fromCursorSummary can read the count and the
        // max id by name. Example: an id stored in rows 4 and 11 yields count 2 and max id 11.
        String strSQL = "select account_accountid,count(1) as account_order,max(account_id) as account_id from dbn_publicAccount group by  account_accountid having  count(1)>1";
        customers = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<PublicAccountModel>() {
            @Override
            public PublicAccountModel mapRow(Cursor cursor) {
                return fromCursorSummary(cursor);
            }
        }, strSQL, new String[0]);
        return customers;
    }

    /**
     * 查询所有
     *
     * @return
     */
    public int countAll() {
        int count = 0;
        // The where 1=1 filter matches every row, so this is the total row count of the table.
        String strSQL = "select count(*)  from dbn_publicAccount where 1=1   ";
        count = DatabaseManager.getInstance().queryForInt(strSQL, null);
        return count;
    }

    /**
     * 查询
     * @param jid
     * @return
     */
    public PublicAccountModel findByJid(String jid) {
        String strField = "account_JID=?  ";
        String[] strFieldValueList = {jid + ""};
        PublicAccountModel model = null;
        // Returns the first matching row, or null when none match. No order is given, so the
        // choice among several rows with the same JID is left to SQLite.
        List<PublicAccountModel> modellist = queryList(strField, strFieldValueList, "");
        if (modellist.size() > 0) {
            model = modellist.get(0);
        }
        return model;
    }

    /**
     * 查询
     * @param accountId
     * @return
     */
    public PublicAccountModel findByAccountId(String accountId) {
        String strField = "account_accountid=?  ";
        String[] strFieldValueList = {accountId + ""};
        PublicAccountModel model = null;
        // Returns the first row with this account_accountid, or null. When duplicates exist, which
        // one is returned is not fixed by any order clause.
        List<PublicAccountModel> modellist = queryList(strField, strFieldValueList, "");
        if (modellist.size() > 0) {
            model = modellist.get(0);
        }
        return model;
    }

    /**
     * 查询指定的ID
     *
     * @param Api
     * @return
     */
    public PublicAccountModel findById(String Api) {
        // Looks up by the numeric primary column account_id, passed as text. It returns null when
        // no row matches.
        String strField = "account_id=?  ";
        String[] strFieldValueList = {Api + ""};
        PublicAccountModel model = null;
        List<PublicAccountModel> modellist = queryList(strField, strFieldValueList, "");
        if (modellist.size() > 0) {
            model = modellist.get(0);
        }
        return model;
    }

    /**
     * 搜索
     * @param value
     * @return
     */
    public List<PublicAccountModel> searchByName(String value) {
        List<PublicAccountModel> customers = new ArrayList<>();
        if (StringUtil.isEmpty(value)) {
            return customers;
        } else {
            // Matches the value anywhere in the name or in the account_py text. An empty value
            // returns an empty list rather than every row.
            String strField = "account_name like ? or account_py like ? ";
            // The value is wrapped as %value% for both placeholders. Example: "ab" becomes "%ab%",
            // which matches names such as "Cabin".
            customers = queryList(strField, new String[]{"%" + value + "%", "%" + value + "%"}, "");
            return customers;
        }
    }

    /**
     * 通用方法，查询所有满足条件的数据
     *
     * @param strField          字段
     * @param strFieldValueList 字段值
     * @return
     */
    public List<PublicAccountModel> queryList(String strField, String[] strFieldValueList, String orderField) {
        // Shared query builder. strField is inserted as raw SQL while its values are bound through
        // the placeholders, and a non-empty orderField always sorts descending. Both strings must
        // be non-null because equals is called on them, and the empty string means no where clause
        // or no ordering.
        String sql = "select * from dbn_publicAccount "
                + ((strField.equals("")) ? "" : " where  " + strField + " ")
                + ((orderField.equals("")) ? "" : "order by  " + orderField + " desc");
        List<PublicAccountModel> modellist = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<PublicAccountModel>() {
            @Override
            public PublicAccountModel mapRow(Cursor cursor) {
                return fromCursor(cursor);
            }
        }, sql, strFieldValueList);
        return modellist;
    }

    //endregion

    //region 扩展业务操作


    /**
     * 检测AccountID是否存在
     *
     * @param AccountId 编码
     * @return
     */
    public Boolean existsAccountId(String AccountId) {
        Boolean found = false;
        String strField = "account_accountid=?";
        String[] strFieldValueList = {AccountId + ""};
        // Existence is decided by loading the full matching rows and checking whether the list is
        // non-empty.
        List<PublicAccountModel> modellist = queryList(strField, strFieldValueList, "");
        if (modellist.size() > 0) {
            found = true;
        }

        return found;
    }

    /**
     * 检测是否存在于指定状态
     *
     * @param AccountId 编码
     * @return
     */
    public Boolean existsWithState(String AccountId,String state) {
        Boolean found = false;
        // True only when a row has both this account id and this state, both compared as bound
        // text.
        String strField = "account_accountid=? and account_state=?";
        String[] strFieldValueList = {AccountId + "",state+""};
        List<PublicAccountModel> modellist = queryList(strField, strFieldValueList, "");
        if (modellist.size() > 0) {
            found = true;
        }
        return found;
    }
    //endregion

    //region 业务操作
    /**
     * 自增Order
     *
     * @return
     */
    public int maxOrder() {
        // Picks the row or rows whose account_order equals the table maximum, and queryForInt
        // turns the result into a single int. The result is that largest order value.
        String sql = "select account_order from dbn_publicAccount where account_order=(select max(account_order) from dbn_publicAccount)";
        int ts = DatabaseManager.getInstance().queryForInt(sql, new String[0]);
        AppLog.info("max================" + ts);

        return ts;
    }

    /**
     * 批量保存(不带State)
     * @param AttentionPublicAccount_modellist
     */
    public boolean batchSave(final List<PublicAccountModel> AttentionPublicAccount_modellist, int state) {
        AppLog.error("BeginNetAttentionPublicAccountServer---size:"+AttentionPublicAccount_modellist.size());
        // Returns false without writing when the list is empty or when CommonUtils.getDbName() is
        // the empty string.
        if (AttentionPublicAccount_modellist == null || AttentionPublicAccount_modellist.size() <= 0) {
            return false;
        }
        // No database name means no open user database, so the batch is rejected instead of
        // started.
        if (CommonUtils.getDbName().equals("")) {
            return false;
        }
        boolean bol = DatabaseManager.getInstance().runInTransaction(new DatabaseManager.TransactionCallback() {
            @Override
            public void execute(SQLiteDatabase db) {
                for (int i = 0; i < AttentionPublicAccount_modellist.size(); i++) {
                    final PublicAccountModel model = AttentionPublicAccount_modellist.get(i);
                    // Existing ids get a full 24-column update, and new ids go through REPLACE,
                    // all inside one transaction. The state argument is not applied to the models
                    // here.
                    if (PublicAccountDAL.getInstance().existsAccountId(model.getaccount_accountid()) == true) {
                        db.execSQL(buildUpdateSql(model), buildUpdateArgs(model));

                    } else {
                        db.execSQL(buildReplaceSql(model), buildReplaceArgs(model));
                    }
                }
            }
        });
        return bol;
    }

    /**
     * 批量保存(带物理删除)
     * @param AttentionPublicAccount_modellist
     */
    public boolean batchSaveWithState(final List<PublicAccountModel> AttentionPublicAccount_modellist, int state) {
        int istate = state;
        AppLog.error("BeginNetAttentionPublicAccountDesc---size:"+AttentionPublicAccount_modellist.size());
        if (AttentionPublicAccount_modellist == null || AttentionPublicAccount_modellist.size() <= 0) {
            return false;
        }
        if (CommonUtils.getDbName().equals("")) {
            return false;
        }
        boolean bol = DatabaseManager.getInstance().runInTransaction(new DatabaseManager.TransactionCallback() {
            @Override
            public void execute(SQLiteDatabase db) {
                //实现物理删除
                if (AttentionPublicAccount_modellist.size() > 0) {
                    for (final PublicAccountModel model : AttentionPublicAccount_modellist) {
                        // Deletes every listed account id before any inserts. The REPLACE
                        // statements below therefore always create fresh rows, and the old
                        // account_clickNumber, which is not among the replaced columns, is lost
                        // with the deleted row.
                        db.execSQL("DELETE FROM   dbn_publicAccount where account_accountid=?", new Object[]{model.getaccount_accountid()});
                    }
                }
                //更新新的
                for (int i = AttentionPublicAccount_modellist.size() - 1; i >= 0; i--) {
                    final PublicAccountModel model = AttentionPublicAccount_modellist.get(i);
                    // The state is set on the caller's model objects as well as in the database.
                    model.setaccount_state(istate);
                    db.execSQL(buildReplaceSql(model), buildReplaceArgs(model));
                }
            }
        });
        return bol;
    }

    /**
     * 批量更新排序
     * @param AttentionPublicAccount_modellist
     * @return
     */
    public boolean batchUpdateOrder(final List<PublicAccountModel> AttentionPublicAccount_modellist) {
        // Rewrites the sort order so it follows the list position. Unlike the other batch methods,
        // it has no empty-list or database-name check.
        boolean bol = DatabaseManager.getInstance().runInTransaction(new DatabaseManager.TransactionCallback() {
            @Override
            public void execute(SQLiteDatabase db) {
                //更新新的
                for (int i = 0; i < AttentionPublicAccount_modellist.size(); i++) {
                    final PublicAccountModel model = AttentionPublicAccount_modellist.get(i);
                    // The first element gets the highest value. Example: a list of 3 gives orders
                    // 3, 2 and 1, which puts them in list order under the account_order descending
                    // queries. The value is also written to the caller's models.
                    model.setaccount_order(AttentionPublicAccount_modellist.size() - i);
                    if (PublicAccountDAL.getInstance().existsAccountId(model.getaccount_accountid()) == true) {
                        db.execSQL(buildUpdateSql(model), buildUpdateArgs(model));
                    } else {
                        db.execSQL(buildReplaceSql(model), buildReplaceArgs(model));
                    }
                }
            }
        });
        return bol;
    }
    /**
     * 批量更新
     * @param AttentionPublicAccount_modellist
     * @param state
     * @return
     */
    public boolean batchUpdateState(final List<PublicAccountModel> AttentionPublicAccount_modellist, int state) {
        // Sets every listed model to the given state, then upserts it inside one transaction. It
        // returns false for an empty list or an empty database name.
        int istate = state;
        if (AttentionPublicAccount_modellist == null || AttentionPublicAccount_modellist.size() <= 0) {
            return false;
        }
        if (CommonUtils.getDbName().equals("")) {
            return false;
        }
        boolean bol = DatabaseManager.getInstance().runInTransaction(new DatabaseManager.TransactionCallback() {
            @Override
            public void execute(SQLiteDatabase db) {
                //更新新的
                for (int i = AttentionPublicAccount_modellist.size() - 1; i >= 0; i--) {
                    final PublicAccountModel model = AttentionPublicAccount_modellist.get(i);
                    // The loop runs from the end of the list to the start, and each model is
                    // mutated before it is written.
                    model.setaccount_state(istate);
                    if (PublicAccountDAL.getInstance().existsAccountId(model.getaccount_accountid()) == true) {
                        db.execSQL(buildUpdateSql(model), buildUpdateArgs(model));
                    } else {
                        db.execSQL(buildReplaceSql(model), buildReplaceArgs(model));
                    }
                }
            }
        });
        return bol;
    }

    private String buildUpdateSql(PublicAccountModel model) {
        // The statement overwrites all 24 columns of the row with a matching account_accountid and
        // leaves account_id and account_clickNumber untouched. Its placeholders are filled by
        // buildUpdateArgs, and the model argument is not read.
        String insertSql = " update dbn_publicAccount set " +
                "account_accountid=?,"+
                "account_name=?,"+
                "account_headICO=?,"+
                "account_mainico=?,"+
                "account_manager=?,"+
                "account_contact=?,"+
                "account_type=?,"+
                "account_intro=?,"+
                "account_state=?,"+
                "account_notes=?,"+
                "account_isforce=?,"+
                "account_JID=?,"+
                "account_isEnable=?,"+
                "account_createDate=?,"+
                "account_forceTime=?,"+
                "account_mark=?,"+
                "account_order=?,"+
                "account_attachMenu=?,"+
                "account_adviseUrl=?,"+
                "account_messageUrl=?,"+
                "account_serviceUrl=?,"+
                "account_isService=?,"+
                "account_isHidden=?,"+
                "account_py=? "+
                "where account_accountid=?";
        return insertSql;
    }

    private Object[] buildUpdateArgs(PublicAccountModel model) {
        // A null mark is stored as the value of AccountMarkEnum.isNull, so the column always
        // receives a number.
        int iaccount_mark=AccountMarkEnum.isNull.getValue();
        if (model.account_mark != null) {
            iaccount_mark = model.getaccount_mark().getValue();
        }
        // Every column is overwritten, unlike toContentValues, which skips unset fields; an unset
        // string field is stored as NULL. The order must match buildUpdateSql exactly: 24 column
        // values, then the account id for the where clause.
        return new Object[]{
                model.getaccount_accountid(),
                model.getaccount_name(),
                model.getaccount_headICO(),
                model.getaccount_mainico(),
                model.getaccount_manager(),
                model.getaccount_contact(),
                model.getaccount_type(),
                model.getaccount_intro(),
                String.valueOf(model.getaccount_state()),
                model.getaccount_notes(),
                model.getaccount_isforce(),
                model.getaccount_JID(),
                model.getaccount_isEnable(),
                model.getaccount_createDate(),
                model.getaccount_forceTime(),
                iaccount_mark,
                model.getaccount_order(),
                model.getaccount_attachMenu(),
                model.getaccount_adviseUrl(),
                model.getaccount_messageUrl(),
                model.getAccount_serviceUrl(),
                model.getAccount_isService(),
                model.getaccount_isHidden(),
                model.getaccount_py(),
                model.getaccount_accountid()
        };
    }

    private Object[] buildReplaceArgs(PublicAccountModel model) {
        // Same null-mark default as the update path, so both write paths store identical mark
        // values.
        int iaccount_mark=AccountMarkEnum.isNull.getValue();
        if (model.account_mark != null) {
            iaccount_mark = model.getaccount_mark().getValue();
        }
        // The values must line up one-for-one with the 24 columns in buildReplaceSql. Here
        // account_state is bound as a number, while the update path binds it as text. Null string
        // fields are stored as NULL.
        return new Object[]{
                model.getaccount_accountid(),
                model.getaccount_name(),
                model.getaccount_headICO(),
                model.getaccount_mainico(),
                model.getaccount_manager(),
                model.getaccount_contact(),
                model.getaccount_type(),
                model.getaccount_intro(),
                model.getaccount_state(),
                model.getaccount_notes(),
                model.getaccount_isforce(),
                model.getaccount_JID(),
                model.getaccount_isEnable(),
                model.getaccount_createDate(),
                model.getaccount_forceTime(),
                iaccount_mark,
                model.getaccount_order(),
                model.getaccount_attachMenu(),
                model.getaccount_adviseUrl(),
                model.getaccount_messageUrl(),
                model.getAccount_serviceUrl(),
                model.getAccount_isService(),
                model.getaccount_isHidden(),
                model.getaccount_py()
        };
    }

    private String buildReplaceSql(PublicAccountModel model) {
        // REPLACE inserts a row, and deletes a conflicting row only when a uniqueness constraint
        // on the table is violated. The update-or-replace callers therefore route existing ids to
        // buildUpdateSql. The placeholders total 1 + 11 + 11 + 1 = 24, matching the column list
        // and buildReplaceArgs.
        String insertSql = "Replace  INTO  dbn_publicAccount (" +
                "account_accountid," +
                "account_name," +
                "account_headICO," +
                "account_mainico," +
                "account_manager," +
                "account_contact," +
                "account_type," +
                "account_intro," +
                "account_state," +
                "account_notes," +
                "account_isforce," +
                "account_JID," +
                "account_isEnable," +
                "account_createDate," +
                "account_forceTime," +
                "account_mark," +
                "account_order," +
                "account_attachMenu," +
                "account_adviseUrl," +
                "account_messageUrl," +
                "account_serviceUrl," +
                "account_isService," +
                "account_isHidden,"+
                "account_py"+
                ") VALUES (" +
                "?," +//accountid
                "?,?,?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?,?,?,?," +
                "?" +
                ");";
        return insertSql;
    }
    /**
     * 批量删除
     *
     * @param AttentionPublicAccount_modellist
     */
    public boolean batchDelete(final List<PublicAccountModel> AttentionPublicAccount_modellist) {
        // A null or empty list returns false, and so does an empty database name.
        if (AttentionPublicAccount_modellist != null && AttentionPublicAccount_modellist.size() > 0) {
            if (CommonUtils.getDbName().equals("")) {
                return false;
            }
            // Removes the account rows. Each model's state is also set to 1 in memory.
            boolean bol1 = DatabaseManager.getInstance().runInTransaction(new DatabaseManager.TransactionCallback() {
                @Override
                public void execute(SQLiteDatabase db) {
                    for (final PublicAccountModel model : AttentionPublicAccount_modellist) {
                        model.setaccount_state(1);
                        String strsql = "DELETE FROM   dbn_publicAccount where account_accountid=?";
                        db.execSQL(strsql, new Object[]{model.account_accountid});
                        AppLog.info(strsql);
                    }
                }
            });

            // Removes the accounts' menus from dbn_publicAccountMenu in a second, separate
            // transaction.
            boolean bol2 = DatabaseManager.getInstance().runInTransaction(new DatabaseManager.TransactionCallback() {
                @Override
                public void execute(SQLiteDatabase db) {
                    for (final PublicAccountModel model : AttentionPublicAccount_modellist) {
                        model.setaccount_state(1);
                        String strsql = "DELETE FROM   dbn_publicAccountMenu where menu_accountid=?";
                        db.execSQL(strsql, new Object[]{model.account_accountid});
                    }
                }
            });
            // Removes the accounts' chat list entries. The three transactions commit
            // independently, so a failure in a later one leaves the earlier deletes in place.
            DatabaseManager.getInstance().runInTransaction(new DatabaseManager.TransactionCallback() {
                @Override
                public void execute(SQLiteDatabase db) {
                    for (final PublicAccountModel model : AttentionPublicAccount_modellist) {
                        String strsql = "DELETE FROM   dbn_chat_messagelist where msgList_publicid=?";
                        db.execSQL(strsql, new Object[]{model.account_accountid});
                    }
                }
            });
            // The result combines only the first two transactions, the account rows and the menus.
            return bol1 && bol2;
        } else {
            return false;
        }


    }

    /**
     * Writes only account_isHidden for each listed account id, in one transaction. Every other
     * column keeps its stored value.
     */
    public boolean batchUpdateHidden(final List<PublicAccountModel> AttentionPublicAccount_modellist){
        if (AttentionPublicAccount_modellist != null && AttentionPublicAccount_modellist.size() > 0) {
            if (CommonUtils.getDbName().equals("")) {
                return false;
            }

            boolean bol = DatabaseManager.getInstance().runInTransaction(new DatabaseManager.TransactionCallback() {
                @Override
                public void execute(SQLiteDatabase db) {
                    //更新集合中的
                    AppLog.debug("======================start=============================");
                    for (final PublicAccountModel model : AttentionPublicAccount_modellist) {
                        // The state change stays on the in-memory model and is not written by the
                        // update below.
                        model.setaccount_state(1);

                        String sql = "update dbn_publicAccount set account_isHidden=? where account_accountid=?";
                        AppLog.debug(sql);

                        // The flag is bound as text via String.valueOf, consistent with the '0'
                        // string comparisons in the list queries.
                        db.execSQL(sql, new Object[]{String.valueOf(model.account_isHidden), model.account_accountid});
                    }
                    AppLog.debug("=======================end============================");
                }
            });
            return bol;
        }
        else
        {
            return false;
        }

    }


    //endregion

    //region 数据转换
    private PublicAccountModel fromCursor(Cursor c) {
        // Maps a full row, so the cursor must contain every column read here, as the select *
        // queries do. Summary rows go through fromCursorSummary instead.
        PublicAccountModel model = new PublicAccountModel();
        model.setaccount_id(c.getInt(c.getColumnIndex("account_id")));
        model.setaccount_accountid(c.getString(c.getColumnIndex("account_accountid")));
        model.setaccount_name(c.getString(c.getColumnIndex("account_name")));
        model.setaccount_headICO(c.getString(c.getColumnIndex("account_headICO")));
        model.setaccount_mainico(c.getString(c.getColumnIndex("account_mainico")));
        model.setaccount_manager(c.getString(c.getColumnIndex("account_manager")));
        model.setaccount_contact(c.getString(c.getColumnIndex("account_contact")));
        model.setaccount_type(c.getString(c.getColumnIndex("account_type")));
        model.setaccount_intro(c.getString(c.getColumnIndex("account_intro")));
        model.setaccount_state(c.getInt(c.getColumnIndex("account_state")));
        model.setaccount_notes(c.getString(c.getColumnIndex("account_notes")));
        model.setaccount_isforce(c.getString(c.getColumnIndex("account_isforce")));
        model.setaccount_JID(c.getString(c.getColumnIndex("account_JID")));
        model.setaccount_isEnable(c.getInt(c.getColumnIndex("account_isEnable")));
        model.setaccount_createDate(c.getLong(c.getColumnIndex("account_createDate")));
        model.setaccount_forceTime(c.getLong(c.getColumnIndex("account_forceTime")));
        // The stored integer is turned back into an AccountMarkEnum, the reverse of getValue on
        // the write paths.
        model.setaccount_mark(AccountMarkEnum.setAccountMark(c.getInt(c.getColumnIndex("account_mark"))));
        model.setaccount_order(c.getInt(c.getColumnIndex("account_order")));
        model.setaccount_clickNumber(c.getInt(c.getColumnIndex("account_clickNumber")));
        model.setaccount_attachMenu(c.getString(c.getColumnIndex("account_attachMenu")));
        model.setaccount_adviseUrl(c.getString(c.getColumnIndex("account_adviseUrl")));
        model.setaccount_messageUrl(c.getString(c.getColumnIndex("account_messageUrl")));
        model.setAccount_isService(c.getInt(c.getColumnIndex("account_isService")));
        model.setAccount_serviceUrl(c.getString(c.getColumnIndex("account_serviceUrl")));
        // The hidden flag is read as a string, matching how it is bound and compared elsewhere.
        model.setaccount_isHidden(c.getString(c.getColumnIndex("account_isHidden")));
        model.setaccount_py(c.getString(c.getColumnIndex("account_py")));

        return model;
    }

    /**
     * 仅填充主键和排序
     * @param c
     * @return
     */
    private PublicAccountModel fromCursorSummary(Cursor c) {
        // Reads only the three columns produced by listDuplicateAccounts. In that query
        // account_order carries the row count, not a sort position.
        PublicAccountModel model = new PublicAccountModel();
        model.setaccount_accountid(c.getString(c.getColumnIndex("account_accountid")));
        model.setaccount_order(c.getInt(c.getColumnIndex("account_order")));
        // The max account_id is stored in the click number field, so callers of
        // listDuplicateAccounts take the id to keep from account_clickNumber.
        model.setaccount_clickNumber(c.getInt(c.getColumnIndex("account_id")));
        //返回转换的字段
        return model;
    }

    //endregion

    private String orderByIdSuffix = " order by account_id desc";
    /**
     * The shared order clauses appended to the list queries. Field initializers run while the
     * instance is constructed, so these are set before any query method can use them, even though
     * they are declared last.
     */
    private String orderByOrderSuffix = " order by account_order desc";
    private String orderByServiceSuffix = " order by account_isService desc,account_order desc ";

}
