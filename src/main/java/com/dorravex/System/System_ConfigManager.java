/*
 * Stores named app settings as rows of four strings (name, type, value, enable) in the
 * System_Config table through DatabaseManager. save_System_Config also puts the model into
 * System_Config_CacheManager, then updates the row with the same name or inserts a new one, while
 * the read methods query the database rather than the cache. Single-row and filtered reads return
 * null while CommonUtils.getUserId is empty, which also makes examine report false.
 * getSystemMsgConfig maps a switch index to one of the notification settings, and setDefalutSystem
 * seeds those settings on first use.
 */
package com.dorravex.System;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class System_ConfigManager {
	private final Context mCtx;
	static System_ConfigManager System_Config_dal;

	public System_ConfigManager(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * The shared instance is created by the first call with the global application context and
	 * reused afterwards.
	 */
	public static System_ConfigManager getInstance() {
		if (System_Config_dal == null) {
			System_Config_dal = new System_ConfigManager(GlobalApplication.globalContext);
		}
		return System_Config_dal;
	}
	
	/**获取当前的新消息通知的各种参数**/
	public static boolean getSystemMsgConfig(int type){
		// 0 reads me_new_message_notice_slidButton, 1 the sound switch, 2 the shock switch, 3 the
		// receiver switch. Any other index, a missing row, or a value other than exactly true
		// gives false.
		boolean reval=false;
	
		if(type==0){
			System_Config_Model model_notice=getInstance().getModel("me_new_message_notice_slidButton");
			if(model_notice!=null&&model_notice.getSystem_Value().equals("true")){
				reval=true;
			}
		}
		else if(type==1){
			System_Config_Model model=getInstance().getModel("me_new_message_sound_slidButton");
			if(model!=null&&model.getSystem_Value().equals("true")){
				reval=true;
			}
		}
		else if(type==2){
			System_Config_Model model=getInstance().getModel("me_new_message_shock_slidButton");
			if(model!=null&&model.getSystem_Value().equals("true")){
				reval=true;
			}
		}
		else if(type==3){
			System_Config_Model model=getInstance().getModel("me_new_message_receiver_slidButton");
			if(model!=null&&model.getSystem_Value().equals("true")){
				reval=true;
			}
		}
		return reval;
	}
	
	/**
	 * Writes defaults only for names that have no row yet, so saved choices survive repeated
	 * calls. Notice, sound and shock start true, receiver starts false, and bell_name holds the
	 * system default notification ringtone URI.
	 */
	public void setDefalutSystem(){
		 if(!examine("me_new_message_notice_slidButton")){
			 System_Config_Model model=new System_Config_Model();
			 model.setSystem_Name("me_new_message_notice_slidButton");
			 model.setSystem_Value("true");
			 model.setSystem_Type("system_config");
			 model.setSystem_Enable("true");
			 save_System_Config(model);
		 }
		 if(!examine("me_new_message_sound_slidButton")){
			 System_Config_Model model=new System_Config_Model();
			 model.setSystem_Name("me_new_message_sound_slidButton");
			 model.setSystem_Value("true");
			 model.setSystem_Type("system_config");
			 model.setSystem_Enable("true");
			 save_System_Config(model);
		 }
		 if(!examine("me_new_message_shock_slidButton")){
			 System_Config_Model model=new System_Config_Model();
			 model.setSystem_Name("me_new_message_shock_slidButton");
			 model.setSystem_Value("true");
			 model.setSystem_Type("system_config");
			 model.setSystem_Enable("true");
			 save_System_Config(model);
		 }
		 if(!examine("me_new_message_receiver_slidButton")){
			 System_Config_Model model=new System_Config_Model();
			 model.setSystem_Name("me_new_message_receiver_slidButton");
			 model.setSystem_Value("false");
			 model.setSystem_Type("system_config");
			 model.setSystem_Enable("true");
			 save_System_Config(model);
		 }if(!examine("bell_name")){
			 Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			 System_Config_Model model=new System_Config_Model();
			 model.setSystem_Name("bell_name");
			 model.setSystem_Enable("true");
			 // For bell_name the type column carries a display label instead of system_config.
			 model.setSystem_Type("跟随系统");
			 model.setSystem_Value(defaultRingtoneUri.toString());
			 save_System_Config(model);
		 }
		
	}
	

	/**
	 * Returns Update's result (1 or -1) when the name already has a row, otherwise the insert
	 * result from DatabaseManager. The cache is written first, so it changes even if the database
	 * write fails.
	 */
	public long save_System_Config(System_Config_Model model) {
		ContentValues initialValues = new ContentValues();
		initialValues = getColumnes(model);
		System_Config_CacheManager.getInstance().put(model);
		
		// examine returns false while no user id is set, so in that state this always takes the
		// insert path.
		if (examine(model.getSystem_Name())) { // 判断当前配置是否已经存在
			return Update(model);
		} else {
			return DatabaseManager.getInstance().insert("System_Config", initialValues);
		}

	}

	/**
	 * Returns 1 when at least one row named System_Name changed, and -1 when none matched or the
	 * update threw.
	 */
	public long Update(System_Config_Model model) {
		ContentValues initialValues = new ContentValues();
		 long  RowIndex =-1;
		try {
			initialValues = getColumnes(model);
			int UpdateResultIndex = DatabaseManager.getInstance().update("System_Config", initialValues, "System_Name=?", new String[] { model.System_Name });
			if(UpdateResultIndex>0){
				 RowIndex =1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RowIndex;
	}

	public void delById(String id) {
		// The id is matched against the SQLite rowid, not System_Name.
		DatabaseManager.getInstance().deleteByField("System_Config", "rowid", id);
	}

	public void delAll() {
		// Removes every setting, including the defaults seeded by setDefalutSystem.
		DatabaseManager.getInstance().execSQL("delete from System_Config");
	}

	// 通过System_Name移除
	public int delSystem_Name(String System_Name) {
		// An empty name deletes nothing and returns 0; otherwise DatabaseManager.delete's result
		// for that name is returned, and delSystem_Type does the same by type.
		int iResult = 0;
		if (!StringUtil.isEmpty(System_Name)) {
			iResult = DatabaseManager.getInstance().delete("System_Config", "System_Name=?",new String[] { "" + System_Name });
		}
		return iResult;
	}

	// 通过System_Type移除
	public int delSystem_Type(String System_Type) {
		int iResult = 0;
		if (!StringUtil.isEmpty(System_Type)) {
			iResult = DatabaseManager.getInstance().delete("System_Config", "System_Type=?",new String[] { "" + System_Type });
		}
		return iResult;
	}

	// model转字段
	private ContentValues getColumnes(System_Config_Model model) {
		// Only these four columns are written; rowid is left to the database.
		ContentValues initialValues = new ContentValues();
		initialValues.put("System_Name", model.System_Name);
		initialValues.put("System_Type", model.System_Type);
		initialValues.put("System_Value", model.System_Value);
		initialValues.put("System_Enable", model.System_Enable);
		return initialValues;
	}

	public System_Config_Model getModel(String System_Name) {
		// With no user id the lookup is skipped and null comes back, the same as for a name with
		// no row; otherwise the first matching row is returned.
		if (CommonUtils.getUserId().equals("")) {
			return null;
		} else {
			List<System_Config_Model> list = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<System_Config_Model>() {
								@Override
								public System_Config_Model mapRow(Cursor cursor) {
									System_Config_Model model = new System_Config_Model();
									model.setSystem_Name(cursor.getString(cursor.getColumnIndex("System_Name")));
									model.setSystem_Type(cursor.getString(cursor.getColumnIndex("System_Type")));
									model.setSystem_Value(cursor.getString(cursor.getColumnIndex("System_Value")));
									model.setSystem_Enable(cursor.getString(cursor.getColumnIndex("System_Enable")));
									return model;
								}
							}, "select System_Name,System_Type,System_Value,System_Enable from System_Config where System_Name=?  ",new String[] { "" + System_Name });
			return list.size() > 0 ? list.get(0) : null;
		}
	}
	
	
		public System_Config_Model getModel(String System_Name,String System_Type) {
			// Same as getModel(String), but the row must also match System_Type.
			if (CommonUtils.getUserId().equals("")) {
				return null;
			} else {
				List<System_Config_Model> list = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<System_Config_Model>() {
									@Override
									public System_Config_Model mapRow(Cursor cursor) {
										System_Config_Model model = new System_Config_Model();
										model.setSystem_Name(cursor.getString(cursor.getColumnIndex("System_Name")));
										model.setSystem_Type(cursor.getString(cursor.getColumnIndex("System_Type")));
										model.setSystem_Value(cursor.getString(cursor.getColumnIndex("System_Value")));
										model.setSystem_Enable(cursor.getString(cursor.getColumnIndex("System_Enable")));
										return model;
									}
								}, "select System_Name,System_Type,System_Value,System_Enable from System_Config where System_Name=? and System_Type=? ",new String[] { "" + System_Name,System_Type });
				return list.size() > 0 ? list.get(0) : null;
			}
		}
		
		
		
		
	

	public List<System_Config_Model> getMessageListByFrom(String fromUser, int pageNum, int pageSize) {
		// An empty fromUser returns null, not an empty list.
		if (StringUtil.isEmpty(fromUser)) {
			return null;
		}

		// Rows are filtered by System_Name equal to fromUser, and pageNum counts from 1: pageNum 3
		// with pageSize 20 gives offset 40, so the query returns rows 41 to 60, newest rowid
		// first.
		int fromIndex = (pageNum - 1) * pageSize;
		List<System_Config_Model> list = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<System_Config_Model>() {
			@Override
			public System_Config_Model mapRow(Cursor cursor) {
				System_Config_Model model = new System_Config_Model();
				model.setSystem_Name(cursor.getString(cursor.getColumnIndex("System_Name")));
				model.setSystem_Type(cursor.getString(cursor.getColumnIndex("System_Type")));
				model.setSystem_Value(cursor.getString(cursor.getColumnIndex("System_Value")));
				model.setSystem_Enable(cursor.getString(cursor.getColumnIndex("System_Enable")));
				return model;
			}
		}, "select System_Name,System_Type,System_Value,System_Enable from System_Config where System_Name=? order by rowid desc limit ? , ? ", new String[] { "" + fromUser, "" + fromIndex, "" + pageSize });

		return list;
	}

	@SuppressWarnings("unused")
	public List<System_Config_Model> getList(String strField,	String[] strFieldValueList, String order) {

		List<System_Config_Model> list = new ArrayList<System_Config_Model>();
		// strField is added as SQL text whose ? placeholders are bound from strFieldValueList. An
		// empty strField or order drops its clause, and a non-empty order sorts descending.
		String sql = "select * from System_Config "
				+ (strField.equals("") ? "" : " where  " + strField)
				+ (order.equals("") ? "" : "order by  " + order + " desc");
		// The SQL is built before this check, but with no user id null is returned and the query
		// never runs.
		if (CommonUtils.getUserId().equals("")) {
			return null;
		} else {
			list = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<System_Config_Model>() {
						@Override
						public System_Config_Model mapRow(Cursor cursor) {
							System_Config_Model model = new System_Config_Model();
							model.setSystem_Name(cursor.getString(cursor.getColumnIndex("System_Name")));
							model.setSystem_Type(cursor.getString(cursor.getColumnIndex("System_Type")));
							model.setSystem_Value(cursor.getString(cursor.getColumnIndex("System_Value")));
							model.setSystem_Enable(cursor.getString(cursor.getColumnIndex("System_Enable")));
							return model;
						}
					}, sql, strFieldValueList);
			return list;
		}
	}
	
	
	public List<System_Config_Model> getListAll() {
		List<System_Config_Model> list = new ArrayList<System_Config_Model>();
		// Unlike the other reads, this one does not check the user id.
		String sql = "select * from System_Config ";			
						list = DatabaseManager.getInstance().query(new DatabaseManager.RowMapper<System_Config_Model>() {
									@Override
									public System_Config_Model mapRow(Cursor cursor) {
										System_Config_Model model = new System_Config_Model();
										model.setSystem_Name(cursor.getString(cursor.getColumnIndex("System_Name")));
										model.setSystem_Type(cursor.getString(cursor.getColumnIndex("System_Type")));
										model.setSystem_Value(cursor.getString(cursor.getColumnIndex("System_Value")));
										model.setSystem_Enable(cursor.getString(cursor.getColumnIndex("System_Enable")));
										return model;
									}
								}, sql, null);
						return list;
	}
	

	/**
	 * True only when getList finds at least one row with this name; the null list returned when
	 * there is no user id counts as not found.
	 */
	public Boolean examine(String System_Name) {
		Boolean Result = false;
		String strfield = "System_Name=?";
		String[] strfieldvaluelist = { "" + System_Name };
		List<System_Config_Model> list = getList(strfield, strfieldvaluelist, "");
		return list != null && list.size() > 0;
	}
}
