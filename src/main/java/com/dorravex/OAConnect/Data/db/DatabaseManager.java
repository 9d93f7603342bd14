/*
 * Gives the app one shared access point to the current user's SQLite database, with thin insert,
 * update, delete, query and transaction helpers, several of them under more than one name. Each
 * helper fetches the database through db() on every call instead of keeping a reference. Queries
 * map rows through a RowMapper and close their cursor whether or not mapping fails. A new file
 * gets its full table set and its indexes from DatabaseSchema when first opened.
 */
package com.dorravex.OAConnect.Data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorravex.OAConnect.Data.migration.DatabaseCleanup;
import com.dorravex.OAConnect.Data.migration.DatabaseSchema;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One SQLite file per logged-in user, named CommonUtils.getDbName(). Every call reopens the
 * helper when that name changed (login, logout) or after close().
 */
public class DatabaseManager {

	public static final int DB_VERSION = 1;

	/**
	 * Called once per row with the cursor already positioned; moving the cursor inside it would
	 * make query skip rows.
	 */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor);
	}

	/** Subclasses override one of the three; the manager calls execute. */
	public static abstract class TransactionCallback {
		/**
		 * execute calls doInTransaction, which calls onTransaction, so overriding one level
		 * replaces every level below it. The default onTransaction does nothing.
		 */
		public void execute(SQLiteDatabase db) {
			doInTransaction(db);
		}

		public void doInTransaction(SQLiteDatabase db) {
			onTransaction(db);
		}

		public void onTransaction(SQLiteDatabase db) {
		}
	}

	private static final DatabaseManager INSTANCE = new DatabaseManager();

	private Helper helper;
	private String openedName;

	public static synchronized DatabaseManager getInstance() {
		return INSTANCE;
	}

	private synchronized SQLiteDatabase db() {
		String name = CommonUtils.getDbName();
		if (helper == null || !name.equals(openedName)) {
			// The old helper is closed before its replacement is built, so at most one helper is
			// open at a time.
			if (helper != null) helper.close();
			helper = new Helper(GlobalApplication.globalContext, name);
			openedName = name;
		}
		// getWritableDatabase creates the file and runs Helper.onCreate the first time it is
		// opened.
		return helper.getWritableDatabase();
	}

	public synchronized void close() {
		if (helper != null) helper.close();
		// Clearing openedName as well as helper makes the next db() call build a fresh helper.
		helper = null;
		openedName = null;
	}

	public long insert(String table, ContentValues values) {
		return db().insert(table, null, values);
	}

	public long insertTable(String table, ContentValues values) {
		return insert(table, values);
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		return db().update(table, values, where, args);
	}

	public int updateTable(String table, ContentValues values, String where, String[] args) {
		return update(table, values, where, args);
	}

	public int delete(String table, String where, String[] args) {
		return db().delete(table, where, args);
	}

	public int deleteTable(String table, String where, String[] args) {
		return delete(table, where, args);
	}

	/**
	 * Only value is bound as a parameter. column goes into the SQL text as written, e.g. column id
	 * gives the clause id=?.
	 */
	public int delete(String table, String column, String value) {
		return db().delete(table, column + "=?", new String[]{value});
	}

	public int deleteByField(String table, String column, String value) {
		return delete(table, column, value);
	}

	public int deleteByColumn(String table, String column, String value) {
		return delete(table, column, value);
	}

	public void execSQL(String sql) {
		db().execSQL(sql);
	}

	public void execSql(String sql) {
		execSQL(sql);
	}

	public void execSQL(String sql, Object[] args) {
		db().execSQL(sql, args);
	}

	/**
	 * Returns an empty list when no row matches. The finally block closes the cursor even if the
	 * mapper throws.
	 */
	public <T> List<T> query(RowMapper<T> mapper, String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = db().rawQuery(sql, args);
			while (cursor.moveToNext()) {
				list.add(mapper.mapRow(cursor));
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		return list;
	}

	public <T> List<T> queryList(RowMapper<T> mapper, String sql, String[] args) {
		return query(mapper, sql, args);
	}

	public <T> List<T> queryForList(RowMapper<T> mapper, String sql, String[] args) {
		return query(mapper, sql, args);
	}

	public <T> List<T> getRowMapperList(RowMapper<T> mapper, String sql, String[] args) {
		return query(mapper, sql, args);
	}

	@SuppressWarnings("unchecked")
	public <T> T queryForObject(RowMapper<?> mapper, String sql, String[] args) {
		Cursor cursor = null;
		try {
			cursor = db().rawQuery(sql, args);
			// Only the first row is mapped, and no row gives null. The cast to T is unchecked, so
			// a wrong T fails where the caller uses the result.
			return cursor.moveToFirst() ? (T) mapper.mapRow(cursor) : null;
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	public <T> T queryFirst(RowMapper<?> mapper, String sql, String[] args) {
		return queryForObject(mapper, sql, args);
	}

	public <T> T querySingle(RowMapper<?> mapper, String sql, String[] args) {
		return queryForObject(mapper, sql, args);
	}

	public int queryForInt(String sql, String[] args) {
		Cursor cursor = null;
		try {
			cursor = db().rawQuery(sql, args);
			// Reads column 0 of the first row. No row, or an SQL NULL, gives 0; for example,
			// select max(x) over an empty table returns 0.
			return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	public int queryInt(String sql, String[] args) {
		return queryForInt(sql, args);
	}

	public int queryCount(String sql, String[] args) {
		return queryForInt(sql, args);
	}

	public int count(String sql, String[] args) {
		Cursor cursor = null;
		try {
			cursor = db().rawQuery(sql, args);
			// Counts the rows the query returns, not a value inside them, so select count(*)
			// passed here yields 1.
			return cursor.getCount();
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	public int count(String table, String where, String[] args) {
		// table and where are joined into the SQL text, e.g. table t with a=? runs select count(*)
		// from t where a=?. where must be a non-empty condition.
		return queryForInt("select count(*) from " + table + " where " + where, args);
	}

	public boolean tableExists(String table) {
		return queryForInt("select count(*) from sqlite_master where type='table' and name=?", new String[]{table}) > 0;
	}

	/**
	 * Commits only when the callback returns normally. Any Exception is logged and false is
	 * returned, and endTransaction without setTransactionSuccessful rolls the work back.
	 */
	public boolean runInTransaction(TransactionCallback callback) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			callback.execute(db);
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			AppLog.error("DatabaseManager transaction failed: " + e);
			return false;
		} finally {
			db.endTransaction();
		}
	}

	public boolean executeTransaction(TransactionCallback callback) {
		return runInTransaction(callback);
	}

	public boolean executeInTransaction(TransactionCallback callback) {
		return runInTransaction(callback);
	}

	public boolean saveRansaction(TransactionCallback callback) {
		return runInTransaction(callback);
	}

	public void transaction(TransactionCallback callback) {
		// Same as runInTransaction but drops the success flag, so a rollback is not reported to
		// the caller.
		runInTransaction(callback);
	}

	/** Hands the database to the callback without a transaction; the callback manages its own. */
	public void run(TransactionCallback callback) {
		callback.execute(db());
	}

	private static class Helper extends SQLiteOpenHelper {

		Helper(Context context, String name) {
			super(context, name, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Tables are created in array order inside the transaction that SQLiteOpenHelper wraps
			// around onCreate, so a failing statement leaves no partial schema. The UNIQUE
			// order_publicaccountid makes a second plain insert for the same account fail, and
			// insert() then returns -1.
			String[] tables = {
					DatabaseSchema.getChatMessageTableSql(), DatabaseSchema.getChatMessageListTableSql(),
					DatabaseSchema.getContactsTableSql(), DatabaseSchema.getGroupMemberTableSql(),
					DatabaseSchema.getGroupRoomTableSql(), DatabaseSchema.getGroupChatMessageTableSql(),
					DatabaseSchema.getPublicAccountTableSql(), DatabaseSchema.getPublicAccountMenuTableSql(),
					DatabaseSchema.getPublicAccountChatMessageTableSql(), DatabaseSchema.getVersionTableSql(),
					DatabaseSchema.getSystemConfigTableSql(), DatabaseSchema.getFileManagerTableSql(),
					DatabaseSchema.getLabelTableSql(), DatabaseSchema.getContactsLinkLabelTableSql(),
					DatabaseSchema.getAreaTableSql(), DatabaseSchema.getSynchronousTableSql(),
					DatabaseSchema.getAddFriendsTableSql(), DatabaseSchema.getPhoneContactsTableSql(),
					DatabaseSchema.getProgrammeTableSql(), DatabaseSchema.getCustomerVisitTableSql(),
					DatabaseSchema.getCustomerInfoTableSql(), DatabaseSchema.getAlarmTimerTableSql(),
					DatabaseSchema.getBlacklistTableSql(), DatabaseSchema.getCircleListTableSql(),
					DatabaseSchema.getCircleTrendsListTableSql(), DatabaseSchema.getCircleInfoListTableSql(),
					DatabaseSchema.getCircleInfoPostTypeTableSql(), DatabaseSchema.getPostTypeInfoTableSql(),
					DatabaseSchema.getShakeTableSql(), DatabaseSchema.getAdvertisementTableSql(),
					DatabaseSchema.getCollectionTableSql(), DatabaseSchema.getServiceTableSql(),
					DatabaseSchema.getInformationTableSql(), DatabaseSchema.getGroupSendMessageTableSql(),
					DatabaseSchema.getContactInterestTableSql(),
					"create table dbn_PublicAccountOrder(order_id INTEGER primary key autoincrement, order_publicaccountid text null, order_userorder INTEGER null, UNIQUE(order_publicaccountid))"
			};
			for (String sql : tables) {
				db.execSQL(sql);
			}
			// Indexes are created after the tables they refer to.
			DatabaseSchema.createIndexes(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 1 is the first schema; later versions run their steps here, then force a full sync.
			DatabaseCleanup.clearLoginInitState(db);
		}
	}
}
