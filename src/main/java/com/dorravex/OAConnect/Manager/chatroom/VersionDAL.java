/*
 * Keeps one version number per name in the dbn_version table and reads it back through
 * DatabaseManager. save chooses between insert and updateNumberByName by asking existsByName,
 * which goes through query. save, insert and query do nothing when CommonUtils.getDbName() returns
 * an empty string; save and insert then return 0 and query returns an empty list. saveVersion and
 * getVersionNumber wrap save and getByName for callers that only hold a type string and a number.
 * Other methods update, reset or delete rows matched by name or ID, and getPage, getByName and
 * getListByName read them back newest first.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Data.db.DatabaseManager.RowMapper;
import com.dorravex.OAConnect.Model.Version_Model;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class VersionDAL extends BaseDal{
	private static VersionDAL instance = null;
	
	/**
	 * Creates the instance on first call without any locking.
	 */
	public static VersionDAL getInstance()
	{
		if(instance==null)
		{
			instance = new VersionDAL();
		}
		return instance;
	}
	
	
	/**
	 * ver新增或更新
	 */
	public long save(Version_Model Version_model)
	{
		// Result meanings differ by branch. A new name returns insert's row ID, for example 5. An
		// existing name returns 0 when its row was updated and -1 when not.
		long RowIndex = 0;

		// No database name means no write, and 0 is returned.
		if(CommonUtils.getDbName().equals("")){
			return RowIndex;
		}

		// existsByName goes through query, which also returns an empty list when there is no
		// database name.
		if(!existsByName(Version_model.version_name)){
			RowIndex = insert(Version_model);
		}else{
			RowIndex = updateNumberByName(Version_model.version_name, Version_model.version_number);
		}
		
		return RowIndex;
	}
	
	/**
	 * ver新增
	 */
	public long insert(Version_Model Version_model)
	{
		long RowIndex = 0;
		if(CommonUtils.getDbName().equals("")){
			return RowIndex;
		}

		ContentValues initialValues = new ContentValues();
		initialValues = toValues(Version_model);
		// Returns whatever DatabaseManager.insert reports for the new row.
		RowIndex = DatabaseManager.getInstance().insert("dbn_version", initialValues);
		return RowIndex;

	}


	/**
	 * ver修改
	 */
	public long updateById(Version_Model Version_model)
	{
		long RowIndex = -1;
		ContentValues initialValues = new ContentValues();
		try {
			// All three columns are written, including version_isNew, unlike updateNumberByName.
			initialValues = toValues(Version_model);
			//查询条件
			String strWhereClause = "version_id=" + Version_model.version_id;
			int affectRows = DatabaseManager.getInstance().update("dbn_version", initialValues, strWhereClause, null);
			if (affectRows > 0){
				RowIndex = Version_model.version_id;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return RowIndex;
	}

	/**
	 * ver修改版本号
	 * @param version_name  版本名称
	 * @param version_number  版本号
	 */
	public long updateNumberByName(String version_name,long version_number)
	{
		long RowIndex = -1;
		ContentValues initialValues = new ContentValues();
		try {
			Version_Model model = new Version_Model();
			model.version_name = version_name;
			model.version_number = version_number;
			// toValues writes name, number and isNew together; isNew is dropped so that the
			// stored flag stays.
			initialValues = toValues(model);
			initialValues.remove("version_isNew");
			//查询条件
			String strWhereClause = "version_name=?";
			int affectRows = DatabaseManager.getInstance().update("dbn_version", initialValues, strWhereClause, new String[]{model.version_name});
			if (affectRows > 0){
				// Success returns 0 rather than a row ID, and -1 still means no row matched or an
				// exception was logged.
				RowIndex = 0;
			}
		} catch (Exception ext) {

			AppLog.error("------------->CustomerDAL_Add_Ex="+ext.toString());

		}
		return RowIndex;
	}


	/**
	 * ver修改version_isNew
	 * @param version_name  版本名称
	 * @param version_isNew  是否最新
	 */
	public long updateIsNewByName(String version_name,String version_isNew)
	{
		long RowIndex = -1;
		ContentValues initialValues = new ContentValues();
		try {
			Version_Model model = new Version_Model();
			model.version_name = version_name;
			model.version_isNew = version_isNew;
			// Only version_isNew is written, so the stored number is left unchanged.
			initialValues.put("version_isNew", model.version_isNew);
			//查询条件
			String strWhereClause = "version_name=?";
			int affectRows = DatabaseManager.getInstance().update("dbn_version", initialValues, strWhereClause, new String[]{model.version_name});
			if (affectRows > 0){
				RowIndex = 0;
			}
		} catch (Exception ext) {
			AppLog.error("------------->CustomerDAL_Add_Ex="+ext.toString());
		}
		return RowIndex;
	}
	
	public void deleteById(String id)
	{
		String strWhereClause = "version_id";
		// Passes the column name and the value separately to DatabaseManager.deleteByColumn.
		DatabaseManager.getInstance().deleteByColumn("dbn_version", strWhereClause,id);
	}

	public void deleteAll()
	{
		String sql = "delete from dbn_version";
		DatabaseManager.getInstance().execSQL(sql);
	}
	
	public int  deleteByName(String version_name)
	{

        // An empty name deletes nothing and returns 0 without touching the database.
        if (StringUtil.isEmpty((Object)version_name)){
            return 0;
        }
		String strWhereClause = "version_name=?";
		return DatabaseManager.getInstance().delete("dbn_version", strWhereClause, new String[]{""+version_name});
	}

	public int resetNumber(String version_name)
	{
		ContentValues initialValues = new ContentValues();
		int RowIndex = -1;
		try {
			// -1 is the same value getVersionNumber falls back to as text, so a reset row and a
			// missing row read back alike.
			initialValues.put("version_number", -1);
			//查询条件
			String strWhereClause = "version_name=?";
			int affectRows = DatabaseManager.getInstance().update("dbn_version", initialValues, strWhereClause, new String[]{version_name});
			if (affectRows > 0){
				// Returns 1 when a row was reset and -1 otherwise.
				RowIndex = 1;
			}
		} catch (Exception ext) {

			AppLog.error("------------->CustomerDAL_Add_Ex="+ext.toString());

		}
		return RowIndex;

	}
	
	
	  private ContentValues toValues(Version_Model Version_model)
	  {
			ContentValues initialValues = new ContentValues();
			initialValues.put("version_name", Version_model.version_name);
			initialValues.put("version_number", Version_model.version_number);
			initialValues.put("version_isNew", Version_model.version_isNew);
			return initialValues;
	  }
	
	

	
	
	  /**
	   * 按版本名称分页获取版本列表
	   * @param version_name 版本名称
	   * @param pageNum 页码，从1开始
	   * @param pageSize 每页条数
	   */
	public List<Version_Model> getPage(String version_name,int pageNum, int pageSize ) {

		// Returns null, not an empty list, for an empty name, so callers must check for null.
		if (StringUtil.isEmpty((Object)version_name)){
			return null;
		}

		RowMapper rowmapper = new RowMapper() {
			@Override
			public Object mapRow(Cursor cursor)
			{
				return mapCursor(cursor);
			}

			public Version_Model mapCursor(Cursor cursor)
			{
				Version_Model model = new Version_Model();
				model.setversion_id(cursor.getInt(cursor.getColumnIndex("version_id")));
				model.setversion_name(cursor.getString(cursor.getColumnIndex("version_name")));
				model.setversion_number(cursor.getInt(cursor.getColumnIndex("version_number")));
				model.setversion_isNew(cursor.getString(cursor.getColumnIndex("version_isNew")));

				return model;
			}
		};

		// Pages start at 1. For example, pageNum 2 with pageSize 10 gives offset 10, the 11th to
		// 20th rows by descending ID.
		int fromIndex = (pageNum - 1) * pageSize;
		String strsql = "select version_id,version_name,version_number,version_isNew from dbn_version where version_name=? order by version_id desc limit ? , ? ";
		java.util.List<Version_Model> list = DatabaseManager.getInstance().query(rowmapper, strsql,
						new String[]{""+version_name,""+fromIndex, ""+pageSize});

		return list;
	}
	
	
	
	/**
	 * 最新
	 */
	public Version_Model  getByName(String version_name)
	{
		if (StringUtil.isEmpty((Object)version_name)){
			return null;
		}

		RowMapper rowmapper = new RowMapper() {

			
			@Override
			public Object mapRow(Cursor cursor)
			{
				return mapCursor(cursor);
				
			}

			public Version_Model mapCursor(Cursor cursor)
			{
				Version_Model model = new Version_Model();
				model.setversion_id(cursor.getInt(cursor.getColumnIndex("version_id")));
				model.setversion_name(cursor.getString(cursor.getColumnIndex("version_name")));
				model.setversion_number(cursor.getLong(cursor.getColumnIndex("version_number")));
				model.setversion_isNew(cursor.getString(cursor.getColumnIndex("version_isNew")));
				return model;
			}
		};
		Version_Model VList = null;
		// Rows are sorted newest first, so list.get(0) is the row with the highest version_id for
		// that name. If there is no match, null is returned.
		String strsql = "select version_id,version_name,version_number,version_isNew from dbn_version where version_name=? order by version_id desc  ";
		if(CommonUtils.getDbName().equals("")){
			new Version_Model().setversion_number((long) 0);
		}
		java.util.List<Version_Model> list = DatabaseManager.getInstance().query(rowmapper, strsql, new String[]{""+version_name});
		if (list.size() > 0){
			VList = list.get(0);
		}

		return VList;
	}


	/**
	 * 最新
	 */
	public List<Version_Model>  getListByName(String version_name)
	{

		if (StringUtil.isEmpty((Object)version_name)){
			return null;
		}

		RowMapper rowmapper = new RowMapper() {


			@Override
			public Object mapRow(Cursor cursor)
			{
				return mapCursor(cursor);

			}

			public Version_Model mapCursor(Cursor cursor)
			{
				Version_Model model = new Version_Model();
				model.setversion_id(cursor.getInt(cursor.getColumnIndex("version_id")));
				model.setversion_name(cursor.getString(cursor.getColumnIndex("version_name")));
				model.setversion_number(cursor.getLong(cursor.getColumnIndex("version_number")));
				model.setversion_isNew(cursor.getString(cursor.getColumnIndex("version_isNew")));
				return model;
			}
		};
		java.util.List<Version_Model> list = null;
		String strsql = "select version_id,version_name,version_number,version_isNew from dbn_version where version_name=? order by version_id desc  ";
		if(CommonUtils.getDbName().equals("")){
			new Version_Model().setversion_number((long) 0);
		}
		list = DatabaseManager.getInstance().query(rowmapper, strsql, new String[]{""+version_name});
		// An empty result becomes null, matching the empty-name case above.
		return list.size()>0?list:null;
	}

	
	/**
	 * @param strField       查询条件
	 * @param strFieldValueList    与上变量相对应。例如：查询条件=”userid>? and telno=?”  此变量=new String[]{"10", "..."}
	 * @param order     降序排列所依据的字段
	 * @return list
	 */
	public List<Version_Model> query(String strField, String[] strFieldValueList, String order) {
		List<Version_Model> list = new ArrayList<>();
		RowMapper rowmapper = new RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return mapCursor(cursor);
			}

			public Version_Model mapCursor(Cursor cursor) {
				Version_Model model = new Version_Model();
				model.setversion_id(cursor.getInt(cursor.getColumnIndex("version_id")));
				model.setversion_name(cursor.getString(cursor.getColumnIndex("version_name")));
				model.setversion_number(cursor.getInt(cursor.getColumnIndex("version_number")));
				model.setversion_isNew(cursor.getString(cursor.getColumnIndex("version_isNew")));
				return model;
			}
		};

		// strField is pasted in as raw SQL and order as a column sorted descending. An empty
		// string leaves out its clause.
		String strsql = "select * from dbn_version " + (strField.equals("") ? "" : " where  " + strField) + (order.equals("") ? "" : "order by  " + order + " desc");

		// The SQL is built before this check, but nothing runs without a database name.
		if(CommonUtils.getDbName().equals("")){
			return list;
		}
		list = DatabaseManager.getInstance().query(rowmapper, strsql, strFieldValueList);
		return list;
	}

	public Boolean  existsByName(String version_name)
	{
		Boolean bol = false;
		String strfield = "version_name=?";
		String[] strfieldvaluelist = new String[]{""+version_name};

		// An empty order gives an unsorted query; only the row count matters here.
		List<Version_Model> list = query(strfield,strfieldvaluelist ,"");
		if (list.size() > 0){
			bol = true;
		}
		return bol;
	}

	public void saveVersion(String versionType,long versionNumber){
		Version_Model Version_model = new Version_Model();
		// The name is the type string with every occurrence of "chat.example" removed.
		Version_model.version_name  = versionType.replace("chat.example", "");
		Version_model.version_number = versionNumber;
		VersionDAL.getInstance().save(Version_model);
	}

	/**
	 * Looks up versionType as given, without the removal saveVersion applies. It returns the
	 * stored number as text, or "-1" when there is no row, the name is empty, or an exception
	 * occurs.
	 */
	public String getVersionNumber(String versionType){
		String versionNumber = "-1";
		try {
			Version_Model versionModel = getInstance().getByName(versionType);
			if(versionModel!=null){
				versionNumber = versionModel.getversion_number()+"";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionNumber;
	}
}
