/*
 * Stores the menu rows of a public account in dbn_publicAccountMenu and reads them back by
 * account, level and menu_menufid. insert works as an upsert keyed on menu_menuid: it asks
 * existsByMenuId first, then calls update or does a plain insert. replaceMenus and
 * replaceMenusByAccount swap a whole account's menu set inside one DatabaseManager transaction.
 * They delete the account's rows, then write each model with a REPLACE statement built by
 * buildReplaceSql. Reads go through queryForList with cursorToModel, which needs every column
 * named in columns.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.publicAccountMenuModel;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuDao extends BaseDal {

	private static MenuDao instance = null;

	/**
	 * The select list used by getMenuList and getMenuListByFid; it must name each of the thirteen
	 * columns cursorToModel reads, or cursorToModel fails on the missing one.
	 */
	private final String columns = "menu_id,menu_menuid,menu_menufid,menu_accountid,menu_name,menu_ico,menu_type,menu_command_name,menu_command_value,menu_notes,menu_orders,menu_isenable,menu_level";

	public MenuDao() {
		// Sets the context field inherited from BaseDal to the application-wide context.
		context = GlobalApplication.globalContext;
	}

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static MenuDao getInstance() {
		if (instance == null) {
			instance = new MenuDao();
		}
		return instance;
	}

	/**
	 * 自定义菜单信息写入数据库
	 * 
	 * @param model
	 * @return
	 */
	public long insert(publicAccountMenuModel model) {

		long RowIndex = -1;
		ContentValues values = new ContentValues();
		values = buildContentValues(model);
		// A lookup and a write happen as two separate calls, with no transaction around them; the
		// lookup decides between update and insert by menu_menuid.
		Boolean ismenu = existsByMenuId(model.getmenu_menuid());
		if (ismenu) {
			// On this path the values built above are not used, because update builds its own.
			RowIndex = update(model);
		} else {
			RowIndex = DatabaseManager.getInstance().insert("dbn_publicAccountMenu", values);
	
		}

		return RowIndex;
	}

	/**
	 * 自定义菜单信息更新
	 * 
	 * @param model
	 * @return
	 */
	public long update(publicAccountMenuModel model) {

		long RowIndex = -1;
		ContentValues values = new ContentValues();
		
		try {
			values = buildContentValues(model);
			// Every row with this menu_menuid receives all of the model's columns.
			if (DatabaseManager.getInstance().update("dbn_publicAccountMenu", values, "menu_menuid=?",
					new String[] { "" + model.menu_menuid }) > 0)
			{
				// The returned id is the menu_id held in the model, not one read from the
				// database, and only when a row changed; otherwise -1 is returned, including after
				// a caught exception.
				RowIndex = model.menu_id;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return RowIndex;
	}

	/**
	 * 按照ID删除自定义菜单信息
	 * 
	 * @param menu_id
	 */
	public void deleteById(String menu_id) {
		// Deletes by the table's own menu_id column, not by menu_menuid.
		DatabaseManager.getInstance().deleteByField("dbn_publicAccountMenu", "menu_id", menu_id);

	}

	public int deleteByAccountId(String menu_accountid) {
		int count = 0;

		// An account id that StringUtil.isEmpty treats as empty deletes nothing and returns 0, so
		// an empty id never clears the rows of every account.
		if (!StringUtil.isEmpty((Object) menu_accountid)) {
			count =DatabaseManager.getInstance().delete("dbn_publicAccountMenu", "menu_accountid=? ",
					new String[] { "" + menu_accountid });

		}

		return count;
	}

	/**
	 * Works like deleteByAccountId but is limited to one level. Both arguments must be non-empty,
	 * else nothing is deleted and 0 is returned.
	 */
	public int deleteByAccountAndLevel(String menu_accountid, String menu_level) {
		int count = 0;

		if (!StringUtil.isEmpty((Object) menu_accountid) && !StringUtil.isEmpty((Object) menu_level)) {
			count =DatabaseManager.getInstance().delete(
					"dbn_publicAccountMenu",
					"menu_accountid=? and menu_level=?", new String[] { "" + menu_accountid,
							menu_level });

		}

		return count;
	}

	public void deleteAll() {

		// Removes every menu of every account.
		DatabaseManager.getInstance().execSQL("delete from dbn_publicAccountMenu");
	}

	private ContentValues buildContentValues(publicAccountMenuModel model) {

		ContentValues values = new ContentValues();

		// menu_id is left out, so an insert leaves it to the database and an update never changes
		// it.
		values.put("menu_menuid", model.menu_menuid);

		values.put("menu_menufid", model.menu_menufid);

		values.put("menu_accountid", model.menu_accountid);

		values.put("menu_name", model.menu_name);

		values.put("menu_ico", model.menu_ico);

		values.put("menu_type", model.menu_type);

		values.put("menu_command_name", model.menu_command_name);

		values.put("menu_command_value", model.menu_command_value);

		values.put("menu_notes", model.menu_notes);

		values.put("menu_orders", model.menu_orders);

		values.put("menu_isenable", model.menu_isenable);

		values.put("menu_level", model.menu_level);

		return values;
	}

	/**
	 * 按照高中低级菜单以及公众号ID查询
	 * @param menu_accountid
	 * @param menu_level
	 * @return
	 */
	public List<publicAccountMenuModel> getMenuList(String menu_accountid,
													int menu_level) {
		List<publicAccountMenuModel> list = new ArrayList<publicAccountMenuModel>();

		// An empty account id gives an empty list without any query.
		if (StringUtil.isEmpty((Object) menu_accountid)) {
			return list;
		}

		// Rows come back by ascending menu_id; the level is bound as its decimal text.
		String strSQL = "select " + columns + " from " + "dbn_publicAccountMenu"
				+ " where menu_accountid=? and "
				+ "menu_level=? " + " order by menu_id asc  ";

		list =DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper<publicAccountMenuModel>() {

			@Override
			public publicAccountMenuModel mapRow(Cursor cursor) {
				return cursorToModel(cursor);

			}

		}, strSQL, new String[] { "" + menu_accountid, "" + menu_level });

		return list;
	}

	/**
	 * 
	 * @param menu_accountid
	 * @param menu_menufid
	 * @param menu_level
	 * @return
	 */
	public List<publicAccountMenuModel> getMenuListByFid(String menu_accountid,String menu_menufid,
													int menu_level) {
		List<publicAccountMenuModel> list = new ArrayList<publicAccountMenuModel>();

		if (StringUtil.isEmpty((Object) menu_accountid)) {
			return list;
		}

		// Works like getMenuList but also matches menu_menufid, which is bound exactly as given.
		String strSQL = "select " + columns + " from " + "dbn_publicAccountMenu"
				+ " where menu_accountid=? and "
				+ "menu_menufid=?   and "
				+ "menu_level=?  " + " order by menu_id asc  ";

		list =DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper<publicAccountMenuModel>() {

			@Override
			public publicAccountMenuModel mapRow(Cursor cursor) {
				return cursorToModel(cursor);

			}

		}, strSQL, new String[] { "" + menu_accountid, menu_menufid, "" + menu_level });

		return list;
	}

	/**
	 * 根据子菜单数量查询是否存在子菜单
	 * @param menu_accountid
	 * @return
	 */
	public int countLevel3(String menu_accountid) {

		// Counts the account's rows at level 3; unlike the list queries, this one has no empty-id
		// check.
		String strSQL = "select count(*) "
				+ " from dbn_publicAccountMenu " + " where "
				+ "menu_accountid=? "
				+ " and menu_level=3 ";

		int count =DatabaseManager.getInstance().queryForInt(strSQL,
				new String[] { "" + menu_accountid });
		return count;
	}

	public List<publicAccountMenuModel> queryMenus(String strField,
												   String[] strFieldValueList, String order) {
		List<publicAccountMenuModel> list = new ArrayList<publicAccountMenuModel>();
		// strField and order must not be null; an empty string drops that clause, and any given
		// order always sorts descending. existsByMenuId passes an empty order, which gives select
		// * from dbn_publicAccountMenu  where  menu_menuid=?.
		String sql = "select * from dbn_publicAccountMenu "
				+ (strField.equals("") ? "" : " where  " + strField)
				+ (order.equals("") ? "" : "order by  " + order + " desc");

		list =DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper<publicAccountMenuModel>() {
			@Override
			public publicAccountMenuModel mapRow(Cursor cursor) {
				return cursorToModel(cursor);
			}
		}, sql, strFieldValueList);

		return list;
	}

	public Boolean existsByMenuId(String menu_menuid) {
		Boolean exists = false;

		String strfield = "menu_menuid=?";
		String[] strfieldvaluelist = new String[] { "" + menu_menuid };

		List<publicAccountMenuModel> list = queryMenus(strfield, strfieldvaluelist, "");
		// Any number of matches counts, so one row or several both give true.
		if (list.size() > 0) {
			exists = true;
		}

		return exists;
	}


    private publicAccountMenuModel cursorToModel(Cursor cursor) {
        publicAccountMenuModel model = new publicAccountMenuModel();
        // Columns are read by name, so the method works the same with select * and with the
        // columns list.
        model.setmenu_id(cursor.getInt(cursor.getColumnIndex("menu_id")));
        model.setmenu_menuid(cursor.getString(cursor.getColumnIndex("menu_menuid")));
        model.setmenu_menufid(cursor.getString(cursor.getColumnIndex("menu_menufid")));
        model.setmenu_accountid(cursor.getString(cursor.getColumnIndex("menu_accountid")));
        model.setmenu_name(cursor.getString(cursor.getColumnIndex("menu_name")));
        model.setmenu_ico(cursor.getString(cursor.getColumnIndex("menu_ico")));
        model.setmenu_type(cursor.getString(cursor.getColumnIndex("menu_type")));
        model.setmenu_command_name(cursor.getString(cursor.getColumnIndex("menu_command_name")));
        model.setmenu_command_value(cursor.getString(cursor.getColumnIndex("menu_command_value")));
        model.setmenu_notes(cursor.getString(cursor.getColumnIndex("menu_notes")));
        model.setmenu_orders(cursor.getInt(cursor.getColumnIndex("menu_orders")));
        model.setmenu_isenable(cursor.getInt(cursor.getColumnIndex("menu_isenable")));
		model.setmenu_level(cursor.getInt(cursor.getColumnIndex("menu_level")));
        return model;
    }


	public boolean replaceMenus(final List<publicAccountMenuModel> menulist,final String accountid) {

		boolean success = false;

		// With no database name the method returns false at once, and nothing is deleted or
		// written.
		if (CommonUtils.getDbName().equals("")) {
			return success;
		}
		// The result is whatever executeInTransaction returns.
		success = DatabaseManager.getInstance().executeInTransaction(new DatabaseManager.TransactionCallback() {
			@Override
			public void doInTransaction(SQLiteDatabase db) {


				// A null list makes the callback do nothing, so the account's rows are kept; an
				// empty list deletes them and writes none.
				if (menulist != null) {
					//根据帐号ID清空所有菜单，重新写入
					deleteByAccountId(accountid);
					// The rows deleted are those of the accountid argument, while each row written
					// is stored under its own menu_accountid, which the code does not check
					// against the argument.
					for (publicAccountMenuModel model : menulist) {
						// Rows are written through the db handle passed to the callback, while the
						// delete above goes through deleteByAccountId.
						db.execSQL(buildReplaceSql(model));
					}
				}

			}
		});
		return success;

	}

	/**
	 * REPLACE INTO is SQLite's INSERT OR REPLACE: a row that clashes on a unique key is deleted
	 * first. Text values are quoted and escaped, so a null field is written as NULL and
	 * O'Neil is written as 'O''Neil'. Numbers go in unquoted.
	 */
	private String buildReplaceSql(publicAccountMenuModel model) {
		// The column list and the value list are positional, twelve entries each with menu_id
		// absent, so a new column has to be added to both at the same place.
		String strsql = "Replace " +
				" INTO " + " " + "dbn_publicAccountMenu" + " " +
				"(" + "menu_menuid" + "," + "menu_menufid"
				+ "," + "menu_accountid" + "," + "menu_name" + "," + "menu_ico" + "," + "menu_type" +  "," +
				"menu_command_name"  + "," +
				"menu_command_value"  + "," +
				"menu_notes" + "," + "menu_orders" + "," +

				"menu_isenable" + "," + "menu_level"
				+ ") " +
				"VALUES (" +

				sqlText(model.menu_menuid) + "," + sqlText(model.menu_menufid) + "," +
				sqlText(model.menu_accountid) + "," + sqlText(model.menu_name) + "," +
				sqlText(model.menu_ico) + "," + sqlText(model.menu_type) + "," +
				sqlText(model.menu_command_name) + "," +
				sqlText(model.menu_command_value) + "," +
				sqlText(model.menu_notes) + "," +
				model.menu_orders+","+
				model.menu_isenable+","+
				model.menu_level+
				");";

		return strsql;
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal.
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	// Gives a quoted, escaped SQL literal, or NULL for a null value.
	private static String sqlText(Object value) {
		return value == null ? "NULL" : "'" + escapeSql(value) + "'";
	}


	/**
	 * Follows the same steps as replaceMenus, with the two arguments in the other order.
	 */
	public boolean replaceMenusByAccount(final String accountid, final List<publicAccountMenuModel> menulist) {

		boolean success = false;

		if (CommonUtils.getDbName().equals("")) {
			return success;
		}
		success = DatabaseManager.getInstance().executeInTransaction(new DatabaseManager.TransactionCallback() {
			@Override
			public void doInTransaction(SQLiteDatabase db) {


				if (menulist != null) {

					// The delete runs before any row is written, so after the loop the list just
					// written is what the account is left with.
					deleteByAccountId(accountid);
					//根据帐号ID清空所有菜单，重新写入
					for (publicAccountMenuModel model : menulist) {
						db.execSQL(buildReplaceSql(model));
					}
				}

			}
		});
		return success;

	}

}
