/*
 * Reads and writes the PhoneContracts SQLite table through DatabaseManager, turning rows into
 * PhoneContacts_Model objects with toModel and models into column sets with the ContentValues
 * builders. Contacts enter through saveContactMap, which takes a phone-number-to-name map, and
 * markSynced later writes the sync flag, archive ID and state for a list of contacts. Reads go
 * through query, getAll and getVisiblePage. PhoneContactsCache is shared state:
 * existsByPhoneNumber answers from it, saveContactMap chooses insert or update from it, and
 * markSynced takes states from it, so it must already hold each number these methods see. One
 * instance is handed out by getInstance.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Data.db.DatabaseManager.RowMapper;
import com.dorravex.OAConnect.Manager.archive.PhoneContactsCache;
import com.dorravex.OAConnect.Model.PhoneContacts_Model;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PhoneContactsDAL {

	private static PhoneContactsDAL instance;
	private String pendingKey = null;

	private PhoneContactsDAL() {

	}

	/**
	 * Creates the single instance lazily; the second null check inside the lock stops two threads
	 * that both passed the first check from each creating one.
	 */
	public static PhoneContactsDAL getInstance() {
		if (instance == null) {
			synchronized (PhoneContactsCache.class) {
				if(instance==null){
					instance = new PhoneContactsDAL();
				}
			}
		}
		return instance;
	}

	// 按PhoneContracts_ID更新联系人
	public long updateById(PhoneContacts_Model Version_model)
	{
		// Returns the model's ID when at least one row matched, and -1 when none matched or an
		// exception was logged.
		long RowIndex = -1;
		ContentValues initialValues = new ContentValues();
		try {
			// Writes every mapped column except the ID, so fields left unset on the model
			// overwrite the stored values.
			initialValues = toContentValues(Version_model);
			// The ID is joined into the SQL text rather than bound as an argument.
			String strWhereClause = "PhoneContracts_ID=" + Version_model.PhoneContacts_ID;
			int affectRows = DatabaseManager.getInstance().update("PhoneContracts", initialValues, strWhereClause, null);
			if (affectRows > 0){
				RowIndex = Version_model.PhoneContacts_ID;
			}
		} catch (Exception ext) {

			AppLog.error("------------->CustomerDAL_Add_Ex="+ext.toString());

		}
		return RowIndex;

	}
	
	public boolean updateState(String archivesId,int state) {
		ContentValues initialValues = new ContentValues();
		try {
			initialValues.put("PhoneContracts_State", state);
			String strWhereClause = "PhoneContracts_ArchivesID=?";
			// Matches every row with this archive ID, so several rows may change at once.
			int affectRows = DatabaseManager.getInstance().update("PhoneContracts", initialValues, strWhereClause, new String[]{archivesId});
			if (affectRows > 0){
				// The cached entry is updated only after the database write changed a row. If that
				// lookup or update throws, the method logs the error and returns false even though
				// the table already holds the new state.
				PhoneContacts_Model pm= PhoneContactsCache.getInstance().getByArchivesId(archivesId);
				pm.setPhoneContacts_State(state);
				PhoneContactsCache.getInstance().add(pm);
				return true;
			}
		} catch (Exception ext) {
			AppLog.error("------------->CustomerDAL_Add_Ex="+ext.toString());
			return false;
		}
		return false;
	}
	
	
	/**
	 *
	 * @return 返回该方法执行是否成功  根据稳态为2设置对应的联系人为不可见状态
	 */
	public boolean hideStateTwoContacts() {
		boolean flag = true;
		try {
			// Hides every state-2 row in one statement; nothing is returned about how many rows
			// changed.
			String sql = "update  PhoneContracts set PhoneContracts_isVisible=0 where PhoneContracts_State=2";
			DatabaseManager.getInstance().execSQL(sql);
		} catch (Exception ext) {
			ext.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	
	
	public void deleteById(String id)
	{
		String strWhereClause = "PhoneContracts_ID=?";
		DatabaseManager.getInstance().delete("PhoneContracts", strWhereClause, new String[]{id});
	}

	public void deleteAll()
	{
		String sql = "delete from PhoneContracts";
		DatabaseManager.getInstance().execSQL(sql);
	}

	public int deleteByPhoneNumber(String phonenumber) {
		return DatabaseManager.getInstance().delete("PhoneContracts", "PhoneContracts_PhoneNumber=?", new String[]{phonenumber});
	}

	public int  countByPhoneNumber(String phonenumber)
	{

		// An empty number returns 0 without querying.
		if (StringUtil.isEmpty((Object)phonenumber)){
			return 0;
		}
		String strWhereClause = "PhoneContracts_PhoneNumber=?";
		return DatabaseManager.getInstance().count("select PhoneContracts_ID from PhoneContracts where " + strWhereClause, new String[]{""+phonenumber});
	}


	/**
	 * Maps every stored column except PhoneContracts_ID, which the table itself supplies.
	 */
	private ContentValues toContentValues(PhoneContacts_Model model)
	{
		ContentValues initialValues = new ContentValues();

		initialValues.put("PhoneContracts_Name", model.PhoneContacts_Name);
		initialValues.put("PhoneContracts_PhoneNumber", model.PhoneContacts_PhoneNumber);
		initialValues.put("PhoneContracts_State", model.PhoneContacts_State);
		initialValues.put("PhoneContracts_IsSync", model.PhoneContacts_IsSync);
		initialValues.put("PhoneContracts_NickName", model.PhoneContacts_NickName);
		initialValues.put("PhoneContracts_JID", model.PhoneContacts_JID);
		initialValues.put("PhoneContracts_ArchivesID", model.PhoneContacts_ArchivesID);
		initialValues.put("PhoneContracts_isVisible", model.PhoneContacts_isVisible);
		initialValues.put("PhoneContracts_Number", model.PhoneContacts_Number);

		return initialValues;
	}

	/**
	 * Only name and phone number, for writes that must leave state, sync and visibility as stored.
	 */
	private ContentValues toBasicValues(PhoneContacts_Model model)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("PhoneContracts_Name", model.PhoneContacts_Name);
		initialValues.put("PhoneContracts_PhoneNumber", model.PhoneContacts_PhoneNumber);
		return initialValues;
	}

	/**
	 * Sync-related columns only; name, nickname, JID and visibility are left out.
	 */
	private ContentValues toSyncValues(PhoneContacts_Model model)
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put("PhoneContracts_PhoneNumber", model.PhoneContacts_PhoneNumber);
		initialValues.put("PhoneContracts_State", model.PhoneContacts_State);
		initialValues.put("PhoneContracts_IsSync", model.PhoneContacts_IsSync);
		initialValues.put("PhoneContracts_ArchivesID", model.PhoneContacts_ArchivesID);
		initialValues.put("PhoneContracts_Number", model.PhoneContacts_Number);
		return initialValues;
	}
	
	
	
	//分页获取可显示的联系人
    public List<PhoneContacts_Model> getVisiblePage(int pageIndex, int pageSize) {
    	  // Pages start at 1. For example, pageIndex 3 with pageSize 20 gives offset 40, so rows
    	  // 41 to 60 in descending ID order are returned.
    	  int startIndex=(pageIndex-1)*pageSize;
          RowMapper rowmapper = new RowMapper() {
  			@Override
          public Object mapRow(Cursor cursor)
          {
              return mapCursor(cursor);
          }

          public PhoneContacts_Model mapCursor(Cursor cursor)
          {
              return toModel(cursor);
          }
  		 };
          
          // Only visible rows count toward paging, and the newest IDs come first.
          String strsql = "select * from PhoneContracts where PhoneContracts_isVisible=1 order by PhoneContracts_ID desc limit ? , ? ";
          List<PhoneContacts_Model> list = DatabaseManager.getInstance().query(rowmapper, strsql,
                  new String[]{startIndex+"", pageSize+""});
          return list;
      }
    
    
    public int countByState(String cstate)
    {
    	
        // The state is bound as text and compared by SQLite against the stored column.
        int cn=DatabaseManager.getInstance().count("select PhoneContracts_ID from PhoneContracts where PhoneContracts_State=? ",
                new String[]{""+cstate});
        return cn;
    }
	
    

	/**
	 * @param strField       查询条件
	 * @param strFieldValueList    与上变量相对应。例如：查询条件=”userid>? and telno=?”  此变量=new String[]{"10", "..."}
	 * @param order     降序排列所依据的字段
	 * @return list
     */
	public List<PhoneContacts_Model> query(String strField, String[] strFieldValueList, String order) {
		RowMapper rowmapper = new RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return mapCursor(cursor);
			}

			public PhoneContacts_Model mapCursor(Cursor cursor) {
				return toModel(cursor);
			}
		};

		// strField is pasted in as a raw WHERE clause and order as a column followed by " desc".
		// For example, strField "" with order "PhoneContacts_ID" becomes "select * from
		// PhoneContracts order by  PhoneContacts_ID desc". Values must go through
		// strFieldValueList so they are bound, not concatenated.
		String strsql = "select * from PhoneContracts " + (strField.equals("") ? "" : " where  " + strField) + (order.equals("") ? "" : "order by  " + order + " desc");
		List<PhoneContacts_Model> list = DatabaseManager.getInstance().query(rowmapper, strsql, strFieldValueList);
		AppLogger.info(this, "phonecontacts-list:"+list.size());
		if (list == null){
			list = new ArrayList<>();
		}
		return list;
	}

	public List<PhoneContacts_Model>  getAll() {
		try{
			// Checks that the table exists first, so a database without the table gives an empty
			// list instead of an SQL error.
			if(DatabaseManager.getInstance().tableExists("PhoneContracts")) {
				return query("", new String[]{}, "PhoneContracts_ID");
			} else {
				AppLogger.debug(this, "没有表：PhoneContracts");
				return new ArrayList<>();
			}
		}catch (Exception e){
			e.printStackTrace();
			return new ArrayList<>();
		}
	}
	
	public int  countStateTwoVisible()
	 {
		 int number=0;
		 // Loads every row into memory and counts in Java the rows with state 2 and visibility 1,
		 // the same rows hideStateTwoContacts would hide.
		 List<PhoneContacts_Model> contacts_modelList=getAll();
		    for (PhoneContacts_Model contacts_model:contacts_modelList) {
		    	if (contacts_model.getPhoneContacts_State()==2&&contacts_model.getPhoneContacts_isVisible()==1) {
					number++;
				}
		    }
		return number; 
	 }

	public Boolean hasUnsyncedNumber(String phonenumber)
	{
		Boolean bol = false;
		// True when any row with this number still has IsSync 0.
		String strfield = "PhoneContracts_PhoneNumber=? and PhoneContracts_IsSync = 0";
		String[] strfieldvaluelist = new String[]{""+phonenumber};

		List<PhoneContacts_Model> list = query(strfield,strfieldvaluelist ,"PhoneContracts_ID");
		if (list.size() > 0){
			bol = true;
		}
		return bol;
	}

	public Boolean  isSynced(String phonenumber)
	{
		Boolean bol = false;
		String strfield = "PhoneContracts_PhoneNumber=? ";
		String[] strfieldvaluelist = new String[]{""+phonenumber};

		List<PhoneContacts_Model> list = query(strfield,strfieldvaluelist ,"PhoneContracts_ID");

		// Only the newest row, which comes first because query sorts by ID descending, is checked.
		// It counts as synced when IsSync is non-zero and its state is neither 0 nor 1.
		if (list.size() > 0){
			bol = (list.get(0).getPhoneContacts_IsSync()!=0 && list.get(0).getPhoneContacts_State()!=1 && list.get(0).getPhoneContacts_State()!=0);
		}
		return bol;
	}

	public Boolean  existsByPhoneNumber(String phonenumber)
	{
		// Answers from the cache alone; rows in the table but not in the cache are not seen.
		return PhoneContactsCache.getInstance().containsPhoneNumber(phonenumber);
	}

	
	/**
	 * 从数据库中获取数据生成model
	 */
	public PhoneContacts_Model toModel(Cursor cursor) {

		// Columns are looked up by name, so the cursor must carry every column read below. query
		// and getVisiblePage ensure this by selecting *.
		PhoneContacts_Model Version_model = new PhoneContacts_Model();
		Version_model.setPhoneContacts_ID(cursor.getInt(cursor.getColumnIndex("PhoneContracts_ID")));
		Version_model.setPhoneContacts_Name(cursor.getString(cursor.getColumnIndex("PhoneContracts_Name")));
		Version_model.setPhoneContacts_PhoneNumber(cursor.getString(cursor.getColumnIndex("PhoneContracts_PhoneNumber")));
		Version_model.setPhoneContacts_State(cursor.getInt(cursor.getColumnIndex("PhoneContracts_State")));
		Version_model.setPhoneContacts_IsSync(cursor.getInt(cursor.getColumnIndex("PhoneContracts_IsSync")));
		Version_model.setPhoneContacts_NickName(cursor.getString(cursor.getColumnIndex("PhoneContracts_NickName")));
		Version_model.setPhoneContacts_JID(cursor.getString(cursor.getColumnIndex("PhoneContracts_JID")));
		Version_model.setPhoneContacts_ArchivesID(cursor.getString(cursor.getColumnIndex("PhoneContracts_ArchivesID")));
		Version_model.setPhoneContacts_isVisible(cursor.getInt(cursor.getColumnIndex("PhoneContracts_isVisible")));
		Version_model.setPhoneContacts_Number(cursor.getInt(cursor.getColumnIndex("PhoneContracts_Number")));
		AppLogger.info(this, "PhoneContacts_ModelCells-PhoneContacts_State="+Version_model.getPhoneContacts_State());
		
		return Version_model;
    }

	/**
	 * Each map key is stored as a phone number and each value as a name. It returns false only if
	 * DatabaseManager.run throws.
	 */
	public boolean saveContactMap(final HashMap<String,String> contactInfoHashMap) {
		boolean result;
		try {
			DatabaseManager.getInstance().run(new DatabaseManager.TransactionCallback() {
				@Override
				public void execute(SQLiteDatabase db) {
					db.beginTransaction();
					Iterator iterator = contactInfoHashMap.keySet().iterator();
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						String value = contactInfoHashMap.get(key);
						// Entries with a null name are skipped entirely.
						if (value!=null) {
							AppLogger.debug(this, "PhoneContacts------------" + key+"--"+value +"--");
							try {
								PhoneContacts_Model pc = new PhoneContacts_Model();
								pc.setPhoneContacts_Name(value);
								pc.setPhoneContacts_PhoneNumber(key);
								// The cache, not the table, decides between insert and update, so
								// a number missing from the cache gets a new row even when the
								// table already has one. New rows start visible, and updated rows
								// are made visible again.
								if (!PhoneContactsCache.getInstance().containsPhoneNumber(key)) {
									String sql ="insert  INTO  PhoneContracts(" +
											"PhoneContracts_Name,PhoneContracts_PhoneNumber," +
											"PhoneContracts_isVisible)" +
											"VALUES(?,?,1);";
									db.execSQL(sql, new Object[]{value, key});
								} else {
									String sql = "update PhoneContracts set PhoneContracts_Name=?," +
											"PhoneContracts_isVisible=1 " +
											"where PhoneContracts_PhoneNumber=?;";
									db.execSQL(sql, new Object[]{value, key});
								}
								// The cache receives a model holding only name and number, so the
								// next call with the same number takes the update branch.
								PhoneContactsCache.getInstance().add(pc);
							} catch (Exception ext) {
								// A failure on one entry is printed and the loop goes on, so the
								// rest of the map is still written and committed.
								ext.printStackTrace();
							}
						}
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					AppLogger.debug(this, "--------------end------PhoneContacts------------------");
				}
			});
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Marks each listed contact as synced and returns false only if DatabaseManager.run throws.
	 */
	public boolean markSynced(final List<PhoneContacts_Model> PhoneContactsList) {
		boolean result;
		try {
			DatabaseManager.getInstance().run(new DatabaseManager.TransactionCallback() {
				@Override
				public void execute(SQLiteDatabase db) {
					db.beginTransaction();
					try {
					for (PhoneContacts_Model pd : PhoneContactsList) {
						pd.setPhoneContacts_IsSync(1);
						// The state written is the cached entry's default state, looked up by the
						// untrimmed number. The model passed in is changed in place too.
						pd.setPhoneContacts_State(PhoneContactsCache.getInstance().getByPhoneNumber(pd.getPhoneContacts_PhoneNumber()).getDefaultPhoneContacts_State());

						// One argument array serves both statements. Its order follows their
						// placeholders: IsSync, ArchivesID, Number, State, then the trimmed phone
						// number for the WHERE clause.
						Object[] args = new Object[]{pd.getPhoneContacts_IsSync(),
								pd.getPhoneContacts_ArchivesID(),
								pd.getPhoneContacts_PhoneNumber(),
								pd.getPhoneContacts_State(),
								pd.PhoneContacts_PhoneNumber.trim()};

						String sql="update PhoneContracts set PhoneContracts_IsSync=?," +
								"PhoneContracts_ArchivesID=?," +
								"PhoneContracts_Number=?," +
								"PhoneContracts_isVisible=1," +
								"PhoneContracts_State=? " +
								"where PhoneContracts_PhoneNumber=? and PhoneContracts_isVisible=1;";
						// The two updates differ only in the visibility they match and keep.
						// Together they reach every row with this number while leaving each row's
						// visibility as it was.
						db.execSQL(sql, args);
						AppLogger.debug(this, "1:"+sql);

						sql="update PhoneContracts set PhoneContracts_IsSync=?," +
								"PhoneContracts_ArchivesID=?," +
								"PhoneContracts_Number=?," +
								"PhoneContracts_isVisible=0," +
								"PhoneContracts_State=? " +
								"where PhoneContracts_PhoneNumber=? and PhoneContracts_isVisible=0;";
						db.execSQL(sql, args);
						AppLogger.debug(this, "2:"+sql);
						AppLogger.debug(this, "PhoneContacts------beginTracSync-------" +
								pd.PhoneContacts_PhoneNumber+"--"+pd.PhoneContacts_ArchivesID+"--");

					}
					// Reached only when no update threw. If one throws, the finally block ends the
					// transaction without success, and SQLite rolls back every update from this
					// call.
					db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
					AppLogger.debug(this, "--------------end------PhoneContacts------beginTracSync------------");
				}
			});
			result = true;

		} catch (Exception e){
			e.printStackTrace();
			result = false;
		}
		return result;

	}

	
	
}
