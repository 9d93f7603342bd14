/*
 * Keeps the local DBN_Contacts_Link_Lable table, whose rows link a contact archive id to a label
 * code, behind one lazily created shared instance. Writes turn a Contacts_Link_Lable_Model into
 * ContentValues through toContentValues, and every read maps rows back through cursorToModel,
 * either from an explicit six-column select or through the generic queryList. findLabelsByContact
 * chains findByContactArchiveId with LableDAL lookups to get from a contact to its label models.
 * replaceAll swaps the whole table inside one DatabaseManager transaction, and several methods
 * return null or 0 without touching the database when given an empty key.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.Contacts_Link_Lable_Model;
import com.dorravex.OAConnect.Model.Lable_Model;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactsLinkLableDao extends BaseDal {

	// 单例实例
	private static ContactsLinkLableDao instance = null;

	/**
	 * Creates the instance on the first call and hands back that same object on every later call,
	 * so all callers share it.
	 */
	public static ContactsLinkLableDao getInstance() {
		if (instance == null) {
			instance = new ContactsLinkLableDao();
		}
		return instance;
	}

	/**
	 * 插入联系人关联标签Model
	 *
	 * @param fModel
	 * @return 插入结果
	 */
	public long insert(final Contacts_Link_Lable_Model fModel) {
		// Returns the row id that DatabaseManager.insert reports; the ID column is not among the
		// values, so the stored row's ID is not taken from the model.
		long RowIndex = -1;
		ContentValues values = new ContentValues();
		values = toContentValues(fModel);
		AppLogger.debug(this,"Contacts_Link_Lable_Archive_id:"+fModel.getContacts_Link_Lable_Archive_id());

		RowIndex =  DatabaseManager.getInstance().insert("DBN_Contacts_Link_Lable", values);
		return RowIndex;
	}

	/**
	 * Does the same work as insert: converts the entry, writes one row and returns what
	 * DatabaseManager.insert returns.
	 */
	public long insertEntry(final Contacts_Link_Lable_Model entry) {
		long RowIndex = -1;
		ContentValues values = new ContentValues();
		values = toContentValues(entry);
		AppLogger.debug(this,"Contacts_Link_Lable_Archive_id:"+entry.getContacts_Link_Lable_Archive_id());

		RowIndex =  DatabaseManager.getInstance().insert("DBN_Contacts_Link_Lable", values);
		return RowIndex;
	}

	/**
	 * 联系人关联更新标签
	 * @param entry
	 * @return 更新成功返回记录ID,否则返回-1
     */
	public long update(final Contacts_Link_Lable_Model entry){
		// Returns the entry's own Contacts_Link_Lable_ID when at least one row matched, else -1;
		// all five data columns are overwritten from the entry.
		long RowIndex = -1;
		ContentValues initialValues = new ContentValues();
		initialValues = toContentValues(entry);
		boolean b = DatabaseManager.getInstance().update("DBN_Contacts_Link_Lable", initialValues,
				"Contacts_Link_Lable_ID=" + entry.Contacts_Link_Lable_ID,
				null) > 0;
		if(b){
			RowIndex = entry.Contacts_Link_Lable_ID;
		}
		return RowIndex;
	}

	/**
	 * 根据ID删除联系人关联标签
	 *
	 * @param Contacts_Link_Lable_ID
	 */
	public void deleteById(String Contacts_Link_Lable_ID) {
		// Uses DatabaseManager.delete's column-and-value form, unlike the deleteBy methods below,
		// which pass a where clause with bound arguments.
		DatabaseManager.getInstance().delete("DBN_Contacts_Link_Lable", "Contacts_Link_Lable_ID", Contacts_Link_Lable_ID);
	}

	/**
	 * 根据标签和联系人查找关联
	 * @param Lable_Code
	 * @param ContantArchiveId
	 * @return
     */
	public List<Contacts_Link_Lable_Model> findByLabelAndContact(String Lable_Code,String ContantArchiveId) {
		List<Contacts_Link_Lable_Model> glist = new ArrayList<>();
		// Both values are bound as arguments and the order is empty, so queryList adds no order by
		// clause.
		return  queryList("Contacts_Link_Lable_LableCode=? and Contacts_Link_Lable_ContantArchiveId=?",new String[]{Lable_Code,ContantArchiveId},"");

	}

	/**
	 * 清空表
	 */
	public void deleteAll() {
		// Removes every row with no condition; replaceAll calls it first inside its transaction
		// callback.
		DatabaseManager.getInstance().execSql("delete from DBN_Contacts_Link_Lable");
	}

	/**
	 * 根据参数删除记录
	 * @param Contacts_Link_Lable_ContantArchiveId
	 * @return
	 */
	public  int deleteByContactArchiveId(String Contacts_Link_Lable_ContantArchiveId){
		int rs = 0 ;
		// When StringUtil.isEmpty reports the id empty, 0 is returned and no delete runs, so an
		// empty key never removes rows; otherwise the count is what DatabaseManager.delete
		// returns.
		if(!StringUtil.isEmpty(Contacts_Link_Lable_ContantArchiveId)){
			rs = DatabaseManager.getInstance().delete("DBN_Contacts_Link_Lable", "Contacts_Link_Lable_ContantArchiveId=?",new String[]{""+Contacts_Link_Lable_ContantArchiveId});
		}
		return  rs;
	}
	/**
	 * 根据参数删除记录
	 * @param Contacts_Link_Lable_LableCode
	 * @return
	 */
	public  int deleteByLabelCode(String Contacts_Link_Lable_LableCode){
		int rs = 0 ;
		// Same guard as deleteByContactArchiveId: an empty label code deletes nothing and gives 0.
		if(!StringUtil.isEmpty(Contacts_Link_Lable_LableCode)){
			rs = DatabaseManager.getInstance().delete("DBN_Contacts_Link_Lable", "Contacts_Link_Lable_LableCode=?",new String[]{""+Contacts_Link_Lable_LableCode});
		}
		return  rs;
	}

	/**
	 * 把Model转换成ContentValues
	 * @param fModel
	 * @return
     */
	private ContentValues toContentValues(final Contacts_Link_Lable_Model fModel){
		// ID is not put, so insert leaves it to the database and update never changes a row's key;
		// these five names must match the columns read back in cursorToModel.
		ContentValues initialValues = new ContentValues();
		initialValues.put("Contacts_Link_Lable_ContantArchiveId", fModel.Contacts_Link_Lable_ContantArchiveId);
		initialValues.put("Contacts_Link_Lable_LableCode", fModel.Contacts_Link_Lable_LableCode);
		initialValues.put("Contacts_Link_Lable_DateTimer", fModel.Contacts_Link_Lable_DateTimer);
		initialValues.put("Contacts_Link_Lable_Code", fModel.Contacts_Link_Lable_Code);
		initialValues.put("Contacts_Link_Lable_Archive_id", fModel.Contacts_Link_Lable_Archive_id);
		return initialValues;
	}

	/**
	 * 分页取得记录
	 *
	 * @param pageNum      页号
	 * @param numPerPage   每页记录条数
	 * @return
	 */
	public List<Contacts_Link_Lable_Model> findPage(int pageNum, int numPerPage) {
		// pageNum counts from 1: page 3 with 20 per page gives firstResult 40, so limit 40, 20
		// returns rows 41 to 60, newest DateTimer first.
		int firstResult = (pageNum - 1) * numPerPage;   // 第几条记录

		List<Contacts_Link_Lable_Model> list = new ArrayList<>();
		String findstringSql = "select " +
				"Contacts_Link_Lable_ID," +
				"Contacts_Link_Lable_ContantArchiveId," +
				"Contacts_Link_Lable_LableCode," +
				"Contacts_Link_Lable_DateTimer," +
				"Contacts_Link_Lable_Code," +
				"Contacts_Link_Lable_Archive_id " +
				" from DBN_Contacts_Link_Lable " +
				" order by Contacts_Link_Lable_DateTimer desc limit ? , ? ";
		list = DatabaseManager.getInstance().queryList(new DatabaseManager.RowMapper<Contacts_Link_Lable_Model>() {
			@Override
			public Contacts_Link_Lable_Model mapRow(Cursor cursor) {
				return cursorToModel(cursor);
			}
		}, findstringSql, new String[]{"" + firstResult, "" + numPerPage});
		return list;
	}

	/**
	 * 查询表的全部记录
	 *
	 * @return
	 */
	public List<Contacts_Link_Lable_Model> findAll() {
		List<Contacts_Link_Lable_Model> list = new ArrayList<>();

		String findstringSql = "select " +
				"Contacts_Link_Lable_ID," +
				"Contacts_Link_Lable_ContantArchiveId," +
				"Contacts_Link_Lable_LableCode," +
				"Contacts_Link_Lable_DateTimer," +
				"Contacts_Link_Lable_Code," +
				"Contacts_Link_Lable_Archive_id " +
				" from DBN_Contacts_Link_Lable " +
				" order by Contacts_Link_Lable_DateTimer desc  ";
		list = DatabaseManager.getInstance().queryList(new DatabaseManager.RowMapper<Contacts_Link_Lable_Model>() {
			@Override
			public Contacts_Link_Lable_Model mapRow(Cursor cursor) {
				return cursorToModel(cursor);
			}
		}, findstringSql, null);
		return list;
	}

	/**
	 * 根据标签关联联系人ID
	 * @param ID
	 * @return
     */
	public Contacts_Link_Lable_Model findById(String ID){
		Contacts_Link_Lable_Model cModel = null;
		// An empty ID skips the query and returns null; otherwise the first matching row is
		// returned, and null again when none matches.
		if(!StringUtil.isEmpty(ID)){
			List<Contacts_Link_Lable_Model> list = new ArrayList<>();

			String findstringSql = "select " +
					"Contacts_Link_Lable_ID," +
					"Contacts_Link_Lable_ContantArchiveId," +
					"Contacts_Link_Lable_LableCode," +
					"Contacts_Link_Lable_DateTimer," +
					"Contacts_Link_Lable_Code," +
					"Contacts_Link_Lable_Archive_id " +
					" from DBN_Contacts_Link_Lable " +
					"where Contacts_Link_Lable_ID=? order by Contacts_Link_Lable_DateTimer desc  ";
			list = DatabaseManager.getInstance().queryList(new DatabaseManager.RowMapper<Contacts_Link_Lable_Model>() {
				@Override
				public Contacts_Link_Lable_Model mapRow(Cursor cursor) {
					return cursorToModel(cursor);
				}
			}, findstringSql, new String[]{"" + ID});
			if(list.size()>0){
				cModel = list.get(0);
			}
		}
		return cModel;
	}
	/**
	 * 根据联系人存档ID查询匹配表的全部记录
	 * @param JID
	 * @return
	 */
	public List<Contacts_Link_Lable_Model> findByContactArchiveId(String JID) {
		// Starts as null rather than an empty list, so an empty JID yields null;
		// findLabelsByContact checks for that.
		List<Contacts_Link_Lable_Model> list = null;
		if(!StringUtil.isEmpty(JID)){
			String findstringSql = "select " +
					"Contacts_Link_Lable_ID," +
					"Contacts_Link_Lable_ContantArchiveId," +
					"Contacts_Link_Lable_LableCode," +
					"Contacts_Link_Lable_DateTimer," +
					"Contacts_Link_Lable_Code," +
					"Contacts_Link_Lable_Archive_id " +
					" from DBN_Contacts_Link_Lable " +
					"where Contacts_Link_Lable_ContantArchiveId=? order by Contacts_Link_Lable_DateTimer desc  ";
			list = DatabaseManager.getInstance().queryList(new DatabaseManager.RowMapper<Contacts_Link_Lable_Model>() {
				@Override
				public Contacts_Link_Lable_Model mapRow(Cursor cursor) {
					return cursorToModel(cursor);
				}
			}, findstringSql, new String[]{""+JID});
		}
		return list;
	}

	/**
	 * 根据ContactArchiveId取得所有标签Model
	 * @param JID
	 * @return
     */
	public List<Lable_Model> findLabelsByContact(String JID){
		List<Contacts_Link_Lable_Model> Contacts_Link_Lable_ModelList = findByContactArchiveId(JID);
		List<Lable_Model>  list = new ArrayList<>();
		if(Contacts_Link_Lable_ModelList != null){
			// One LableDAL.findByCode query runs per link row and each result is appended, so a
			// label code linked twice to this contact gives its label models twice.
			for (Contacts_Link_Lable_Model model:
					Contacts_Link_Lable_ModelList) {
				List<Lable_Model> lModel = LableDAL.getInstance().findByCode(model.getContacts_Link_Lable_LableCode());
				if(lModel != null && lModel.size() > 0){
					list.addAll(lModel);
				}
			}
		}
		return  list;
	}

	/**
	 * 根据标签取得所有联系人Model
	 * @param LableID
	 * @return
     */
	public List<Contacts_Model> findContactsByLabel(String LableID){
		// Delegates entirely to ContactsManager; no query on this table runs here.
		return ContactsManager.getInstance().findByLabel(LableID);
	}

	/**
	 * 统计记录
	 *
	 * @return
	 */
	public int countAll() {
		String sql = "select count(*) " +
				" from DBN_Contacts_Link_Lable ";
		return DatabaseManager.getInstance().queryCount(sql, null);
	}

	/**
	 * 统计当前标签下存在联系人的数量
	 *
	 * @param Label_Code
	 * @return
	 */
	public  int countByLabelCode(String Label_Code){
		String sql = "select count(*) from DBN_Contacts_Link_Lable where Contacts_Link_Lable_LableCode=?";
		// Counts link rows, so two rows linking the same contact to this code count as two.
		return DatabaseManager.getInstance().queryCount(sql, new String[]{Label_Code});
	}

	/**
	 * 通用查询
	 * @param strField
	 * @param strFieldValueList
	 * @param  order
	 * @return
	 */
	public List<Contacts_Link_Lable_Model> queryList(String strField, String[] strFieldValueList, String order) {

		List<Contacts_Link_Lable_Model> list = new ArrayList<>();

		// strField and order must not be null, since equals is called on each; pass empty strings
		// to drop the where or order by part. A non-empty order is always descending, e.g.
		// Contacts_Link_Lable_DateTimer becomes order by Contacts_Link_Lable_DateTimer desc.
		String sql = "select * from DBN_Contacts_Link_Lable "
				+ (strField.equals("") ? "" : " where  " + strField)
				+ (order.equals("") ? "" : "order by  " + order + " desc");

		list = DatabaseManager.getInstance().queryList(new DatabaseManager.RowMapper<Contacts_Link_Lable_Model>() {
			@Override
			public Contacts_Link_Lable_Model mapRow(Cursor cursor) {
				Contacts_Link_Lable_Model m = new Contacts_Link_Lable_Model();
				return cursorToModel(cursor);
			}
		}, sql, strFieldValueList);
		return list;
	}

	/**
	 * 判断ID是否存在
	 * @param id
	 * @return
	 */
	public Boolean existsById(String id)
	{
		Boolean result = false;
		String strfield = "Contacts_Link_Lable_ID=?";
		String[] strfieldvaluelist = { "" + id };
		// Any matching row makes the result true; the ordering passed in does not affect it.
		result = queryList(strfield, strfieldvaluelist,"Contacts_Link_Lable_DateTimer").size() > 0;
		return result;
	}

	/**
	 * 根据标签编码和联系人档案号判断关联是否存在
	 * @param cLable
	 * @return
	 */
	public Boolean existsByLabelAndContact(Contacts_Link_Lable_Model cLable){
		Boolean result = false;
		String strfield = "Contacts_Link_Lable_LableCode=?";
		strfield += " and Contacts_Link_Lable_ContantArchiveId=?";
		// Both the label code and the contact archive id must match for the link to count as
		// present.
		String[] strfieldvaluelist = { "" + cLable.Contacts_Link_Lable_LableCode,cLable.getContacts_Link_Lable_ContantArchiveId() };
		result = queryList(strfield, strfieldvaluelist, "Contacts_Link_Lable_DateTimer").size() > 0;
		return result;
	}

	/**
	 * 把Cursor当前行转换成Model
	 * @return
	 */
	public Contacts_Link_Lable_Model cursorToModel(Cursor cursor) {
		Contacts_Link_Lable_Model model = new Contacts_Link_Lable_Model();
		// Columns are found by name, so this serves both the six-column selects and select * in
		// queryList, as long as every one of the six columns is in the result.
		model.setContacts_Link_Lable_ID(cursor.getInt(cursor.getColumnIndex("Contacts_Link_Lable_ID")));
		model.setContacts_Link_Lable_ContantArchiveId(cursor.getString(cursor.getColumnIndex("Contacts_Link_Lable_ContantArchiveId")));
		model.setContacts_Link_Lable_LableCode(cursor.getString(cursor.getColumnIndex("Contacts_Link_Lable_LableCode")));
		model.setContacts_Link_Lable_DateTimer(cursor.getString(cursor.getColumnIndex("Contacts_Link_Lable_DateTimer")));
		model.setContacts_Link_Lable_Code(cursor.getString(cursor.getColumnIndex("Contacts_Link_Lable_Code")));
		model.setContacts_Link_Lable_Archive_id(cursor.getString(cursor.getColumnIndex("Contacts_Link_Lable_Archive_id")));

		return model;
	}

	/**
	 * 替代所有联系人标签关联数据
	 *
	 * @param DBN_Contacts_Link_Lablelist
	 * @return
	 */
	public boolean replaceAll(final List<Contacts_Link_Lable_Model> DBN_Contacts_Link_Lablelist) {
		boolean result = false;
		// An empty list or an empty name from CommonUtils.getDbName returns false and leaves the
		// table as it is, so an empty list never clears it.
		if (DBN_Contacts_Link_Lablelist.size() > 0 && !CommonUtils.getDbName().equals("")) {
			result = DatabaseManager.getInstance().executeTransaction(new DatabaseManager.TransactionCallback() {
				@Override
				public void execute(SQLiteDatabase database) {
					// Clearing first means rows missing from the list do not survive; the method's
					// result is whatever executeTransaction reports.
					deleteAll();
					for (Contacts_Link_Lable_Model temp : DBN_Contacts_Link_Lablelist) {
						// Contacts_Link_Lable_ID is not in the column list, so stored rows do not
						// keep IDs from the models.
						String sqlStr = "Replace " + " INTO "
								+ " DBN_Contacts_Link_Lable (Contacts_Link_Lable_ContantArchiveId,Contacts_Link_Lable_LableCode,Contacts_Link_Lable_DateTimer,Contacts_Link_Lable_Code,Contacts_Link_Lable_Archive_id) VALUES (?,?,?,?,?);";
						// A null field is bound as SQL NULL.
						database.execSQL(sqlStr, new Object[]{
								temp.Contacts_Link_Lable_ContantArchiveId,
								temp.Contacts_Link_Lable_LableCode,
								temp.Contacts_Link_Lable_DateTimer,
								temp.Contacts_Link_Lable_Code,
								temp.Contacts_Link_Lable_Archive_id});
					}
				}
			});
		}
		return result;
	}

}
