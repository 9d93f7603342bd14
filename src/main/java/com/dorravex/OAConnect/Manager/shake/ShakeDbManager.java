/*
 * Stores shake entries in the table dbn_ShakeAshake through DatabaseManager. Constructing the
 * manager creates the table from DatabaseSchema when it is absent, so methods called through the
 * instance can expect the table to exist. Update, lookup and delete find rows by the dataid
 * string, while the generated id is only read back and used to order getAll. Every read maps rows
 * through readRow.
 */
package com.dorravex.OAConnect.Manager.shake;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Data.migration.DatabaseSchema;
import com.dorravex.OAConnect.Model.circle.shake.ShakeAShakeModel;
import com.dorravex.OAConnect.Util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class ShakeDbManager {
	static ShakeDbManager instance=null;
	public static ShakeDbManager getInstance() {
		if (instance == null) {
			instance = new ShakeDbManager();
		}
		return instance;

	}
	
	/**
	 * The existence check runs each time an instance is built; getInstance builds only one.
	 */
	public ShakeDbManager(){
		// create the table on first use
		if(!DatabaseManager.getInstance().tableExists("dbn_ShakeAshake")){
			DatabaseManager.getInstance().execSQL(DatabaseSchema.getShakeTableSql());
		}
	}
	public long insert(ShakeAShakeModel data) {
		ContentValues v = new ContentValues();
		v = toContentValues(data);
		return DatabaseManager.getInstance().insert("dbn_ShakeAshake", v);

	}
	/**
	 * Matches on dataid. It returns that dataid when at least one row changed, and "-1" when none
	 * matched or an exception was logged.
	 */
	public String update(ShakeAShakeModel data) {
		ContentValues v = new ContentValues();
		String RowIndex = "-1";

		try {
			v = toContentValues(data);
			if (DatabaseManager.getInstance().update("dbn_ShakeAshake", v, "dataid=?",
					new String[] { data.dataid }) > 0) {
				RowIndex = data.dataid;
			}
		} catch (Exception ext) {
			AppLog.debug("update-dbn_ShakeAshake failed:" + ext.toString());
		}
		return RowIndex;
	}
	/**
	 * Returns the count reported by DatabaseManager.delete; a null circleid becomes the text
	 * "null" through the string concatenation.
	 */
	public int deleteByDataId(String circleid){
		return DatabaseManager.getInstance().delete("dbn_ShakeAshake", "dataid=?",new String[] { circleid+ "" });
	}
	public void deleteAll() {
		DatabaseManager.getInstance().execSQL("delete from dbn_ShakeAshake");
	
	}
	/**
	 * No ordering is given, so if several rows share a dataid, the one returned is the first the
	 * query yields; returns null when none match.
	 */
	public ShakeAShakeModel getByDataId(String circleID) {
		List<ShakeAShakeModel> circleInfos = queryList("dataid=?",new String[]{circleID},"");
		if (circleInfos.size() > 0)
			return circleInfos.get(0);
		return null;
	}

	/**
	 * id is left out, so it stays with the table.
	 */
	private ContentValues toContentValues(ShakeAShakeModel entity) {
		ContentValues values = new ContentValues();
		
		values.put("dataid", entity.dataid);
		values.put("title", entity.title);
		values.put("content", entity.content);
		values.put("imageurl", entity.imageurl);
		values.put("remark", entity.remark);
		values.put("json_content", entity.json_content);
		values.put("type", entity.type);
		values.put("url", entity.url);
		
		return values;
	}

	/**
	 * co_id is fixed to "id", so the order by id desc clause is always appended and the built SQL
	 * is logged.
	 */
	public List<ShakeAShakeModel> getAll(){
		String co_id = "id";
		String sql = "select * from dbn_ShakeAshake";
		sql += (co_id.equals("")) ? "" : " order by  " + co_id + " desc";
		AppLog.debug("getList-sql:" + sql);
		List<ShakeAShakeModel> result = new ArrayList<ShakeAShakeModel>();
		// 查询获得游标
		result = DatabaseManager.getInstance().queryForList(
				new DatabaseManager.RowMapper() {

					@Override
					public Object mapRow(Cursor cursor) {
						return readRow(cursor);
					}

					public ShakeAShakeModel readRow(Cursor cursor) {
						return ShakeDbManager.this.readRow(cursor);
					}
				}, sql, null);

		return result;
	}
	
	/**
	 * Same contract as the circle queryList: an empty strField or co_id skips its clause, and
	 * neither may be null.
	 */
	public List<ShakeAShakeModel> queryList(String strField,
			String[] strFieldValueList, String co_id) {
		String sql = "select * from dbn_ShakeAshake";
		sql += (strField.equals("")) ? "" : " where  " + strField;
		sql += (co_id.equals("")) ? "" : " order by  " + co_id + " desc";
		AppLog.debug("getList-sql:" + sql);
		List<ShakeAShakeModel> result = new ArrayList<ShakeAShakeModel>();
		// 查询获得游标
		result = DatabaseManager.getInstance().queryForList(
				new DatabaseManager.RowMapper() {

					@Override
					public Object mapRow(Cursor cursor) {
						return readRow(cursor);
					}

					public ShakeAShakeModel readRow(Cursor cursor) {
						return ShakeDbManager.this.readRow(cursor);
					}
				}, sql, strFieldValueList);

		return result;
	}
	
	/**
	 * type is read as an int, while the other fields come back as strings.
	 */
	public ShakeAShakeModel readRow(Cursor cursor) {

		ShakeAShakeModel q = new ShakeAShakeModel();

		q.id = cursor.getInt(cursor.getColumnIndex("id"));
		q.dataid = cursor.getString(cursor.getColumnIndex("dataid"));
		q.title = cursor.getString(cursor
				.getColumnIndex("title"));
		q.content = cursor.getString(cursor
				.getColumnIndex("content"));
		q.imageurl= cursor.getString(cursor.getColumnIndex("imageurl"));
		q.remark = cursor.getString(cursor.getColumnIndex("remark"));
		q.json_content=cursor.getString(cursor.getColumnIndex("json_content"));
		q.url= cursor.getString(cursor.getColumnIndex("url"));
		q.type = cursor.getInt(cursor.getColumnIndex("type"));
		
		return q;
	}
}
