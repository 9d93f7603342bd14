/*
 * Evolves an existing SQLite schema one step at a time. Each public static method takes an open
 * SQLiteDatabase, runs fixed SQL against it, and keeps no state between calls. Most steps add
 * nullable columns. The rebuild steps rename a table to a Temp_ copy, recreate it from
 * DatabaseSchema, copy a fixed column list back, move its sqlite_sequence row and drop the copy.
 * The rest reset, fill or delete rows. Call order matters: some steps read or index a column
 * another step adds, and SQLite rejects re-adding an existing column, so each step runs once per
 * database.
 */
package com.dorravex.OAConnect.Data.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Util.StringUtil;

/**
 * Apart from fillGroupRoomPinyin, which prints and swallows errors, every method lets a failing
 * statement's exception reach the caller; rebuildContactsTable wraps it in a RuntimeException
 * first.
 */
public class DatabaseMigrations {
	/**
	 * Existing rows get NULL in datetimer; running this twice raises SQLite's duplicate column
	 * error.
	 */
	public static void addAddFriendsDatetimeColumn(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_AddFriends  ADD COLUMN datetimer text   null;";
		db.execSQL(CrateTabSql);
	}

	/**
	 * After ADD COLUMN with a default, SQLite reports that default for rows already present, so
	 * old messages read msg_type = 'msg' rather than NULL.
	 */
	public static void addChatMessageTypeColumn(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_chat_message  ADD COLUMN msg_type text DEFAULT('msg')   null;";
		db.execSQL(CrateTabSql);
	}

	public static void addAddFriendsArchiveColumns(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_AddFriends  ADD COLUMN addfriends_fromArchiveId text   null;";
		db.execSQL(CrateTabSql);
		CrateTabSql = "ALTER TABLE  dbn_AddFriends  ADD COLUMN addfriends_verifyId text   null;";
		db.execSQL(CrateTabSql);
	}

	public static void addGroupMemberNameColumns(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_group_member  ADD COLUMN member_nickName text   null;";
		db.execSQL(CrateTabSql);
		CrateTabSql = "ALTER TABLE  dbn_group_member  ADD COLUMN member_remarkName text   null;";
		db.execSQL(CrateTabSql);
	}

	/**
	 * All three counters default to 0, so existing accounts read 0 instead of NULL.
	 */
	public static void addPublicAccountCounters(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_publicAccount  ADD COLUMN account_mark INTEGER  DEFAULT(0)  null;";
		db.execSQL(CrateTabSql);
		CrateTabSql = "ALTER TABLE  dbn_publicAccount  ADD COLUMN account_order INTEGER  DEFAULT(0)  null;";
		db.execSQL(CrateTabSql);
		CrateTabSql = "ALTER TABLE  dbn_publicAccount  ADD COLUMN account_clickNumber INTEGER  DEFAULT(0)  null;";
		db.execSQL(CrateTabSql);
	}

	public static void addContactsNickNameColumn(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_contacts  ADD COLUMN contacts_nickName text  null;";
		db.execSQL(CrateTabSql);
	}

	public static void addContactsJoinedColumn(SQLiteDatabase db) {
		// Existing contacts read contacts_isJoined as the text '1' through the default.
		String CrateTabSql = "ALTER TABLE  dbn_contacts  ADD COLUMN contacts_isJoined text  DEFAULT('1')  null;";
		db.execSQL(CrateTabSql);
	}

	public static void addContactsProfileColumns(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_contacts  ADD COLUMN contacts_AliasName text  null;";
		db.execSQL(CrateTabSql);
		CrateTabSql = "ALTER TABLE  dbn_contacts  ADD COLUMN contacts_AreaID text null;";
		db.execSQL(CrateTabSql);
		CrateTabSql = "ALTER TABLE  dbn_contacts  ADD COLUMN contacts_Sex text null;";
		db.execSQL(CrateTabSql);
		CrateTabSql = "ALTER TABLE  dbn_contacts  ADD COLUMN contacts_isInfo text null;";
		db.execSQL(CrateTabSql);
	}

	public static void addMessageListUserColumns(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_chat_messagelist  ADD COLUMN msgList_userName text  null;";
		db.execSQL(CrateTabSql);
		CrateTabSql = "ALTER TABLE  dbn_chat_messagelist  ADD COLUMN msgList_headico text null;";
		db.execSQL(CrateTabSql);
	}

	/**
	 * The DatabaseSchema statement must create a table named dbn_contacts, since the copy targets
	 * that name. The rename fails if a Temp_dbn_contacts is already present.
	 */
	public static final void rebuildContactsTable(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE  dbn_contacts  RENAME TO  Temp_dbn_contacts ;");
			db.execSQL(DatabaseSchema.getContactsTableSql());
			// Every listed name must exist in both the old and the new table, or the copy fails.
			// Columns added by other steps, such as contacts_nickName, contacts_isJoined and
			// contacts_AliasName, aren't listed, so rebuilt rows get the new schema's defaults for
			// them.
			String strField = "contacts_id,contacts_userName,contacts_jid,contacts_headico,contacts_companyname,contacts_departmentName,contacts_postName,contacts_Email,contacts_Phone,contacts_type,contacts_state ,contacts_Pinying,contacts_loginname,contacts_customerName,contacts_areaName,contacts_archiveId,contacts_archiveId_key,contacts_customerId,contacts_customerId_key";
			// REPLACE deletes an earlier row on a key conflict, so when two old rows collide on a
			// unique key of the new table, the one copied later wins.
			db.execSQL("REPLACE INTO dbn_contacts (" + strField + ") SELECT "
					+ strField + " FROM Temp_dbn_contacts;"); // 向新表导入数据
			// Dropping a table also deletes its sqlite_sequence row, so this row is renamed back
			// first to keep the autoincrement counter with the rebuilt table. Without an
			// autoincrement column, no row matches.
			db.execSQL(" update  sqlite_sequence set name='dbn_contacts' where  name='Temp_dbn_contacts' ;"); // 重置自增列
			db.execSQL("DROP TABLE Temp_dbn_contacts;");// 删除缓存表
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

	}

	/**
	 * Same five steps as rebuildContactsTable, but exceptions propagate unwrapped.
	 */
	public static final void rebuildGroupRoomTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE  dbn_group_room  RENAME TO  Temp_dbn_group_room ;");
		db.execSQL(DatabaseSchema.getGroupRoomTableSql());
		// room_state and room_pingyin aren't in this list, so their values don't survive the
		// rebuild.
		String strField = "room_id,room_roomid,room_topic,room_createuser,room_headico";
		db.execSQL("REPLACE INTO dbn_group_room (" + strField + ") SELECT "
				+ strField + " FROM Temp_dbn_group_room;"); // 向新表导入数据
		db.execSQL(" update  sqlite_sequence set name='dbn_group_room' where  name='Temp_dbn_group_room' ;"); // 重置自增列
		db.execSQL("DROP TABLE Temp_dbn_group_room;");// 删除缓存表
	}

	public static final void rebuildChatMessageTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE  dbn_chat_message  RENAME TO  Temp_dbn_chat_message ;");
		db.execSQL(DatabaseSchema.getChatMessageTableSql());
		// msg_msgtype is copied, but msg_type from addChatMessageTypeColumn is not, nor are
		// msg_size, msg_gifpath or msg_ratio.
		String strField = "msg_id ,msg_msgid ,msg_content,msg_url,msg_from,msg_to,msg_property,msg_isRead,msg_datetime,msg_source,msg_path,msg_state,msg_body,msg_msgtype";
		db.execSQL("REPLACE  INTO dbn_chat_message (" + strField
				+ ") SELECT " + strField + " FROM Temp_dbn_chat_message;"); // 向新表导入数据
		db.execSQL(" update  sqlite_sequence set name='dbn_chat_message' where  name='Temp_dbn_chat_message' ;"); // 重置自增列
		db.execSQL("DROP TABLE Temp_dbn_chat_message;");// 删除缓存表
	}

	public static final void rebuildGroupChatMessageTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE  dbn_groupchat_message  RENAME TO  Temp_dbn_groupchat_message ;");
		db.execSQL(DatabaseSchema.getGroupChatMessageTableSql());
		// Names such as msg_conten must match the old columns exactly; msg_fromIcon and
		// msg_fromName are not copied.
		String strField = "msg_id,msg_conten,msg_msgid,msg_from,msg_to,msg_url,msg_isRead,msg_msgtype,msg_roomid,msg_datetime,msg_source,msg_property,msg_path,msg_state,msg_type,msg_body,msg_topic,msg_toJID,msg_fromJID";
		db.execSQL("REPLACE  INTO dbn_groupchat_message ("
				+ strField + ") SELECT " + strField
				+ " FROM Temp_dbn_groupchat_message;"); // 向新表导入数据
		db.execSQL(" update  sqlite_sequence set name='dbn_groupchat_message' where  name='Temp_dbn_groupchat_message' ;"); // 重置自增列
		db.execSQL("DROP TABLE Temp_dbn_groupchat_message;");// 删除缓存表
	}

	public static final void rebuildPublicAccountChatMessageTable(
			SQLiteDatabase db) {
		db.execSQL("ALTER TABLE  dbn_PublicAccount_chat_message  RENAME TO  Temp_dbn_PublicAccount_chat_message ;");
		db.execSQL(DatabaseSchema.getPublicAccountChatMessageTableSql());
		// Same list as dbn_chat_message's rebuild plus msg_publicid.
		String strField = "msg_id,msg_msgid,msg_content,msg_url,msg_from,msg_to,msg_property,msg_isRead,msg_datetime,msg_source,msg_path,msg_state,msg_body,msg_msgtype,msg_publicid";

		db.execSQL("REPLACE  INTO dbn_PublicAccount_chat_message ("
				+ strField + ") SELECT " + strField
				+ " FROM Temp_dbn_PublicAccount_chat_message;"); // 向新表导入数据
		db.execSQL(" update  sqlite_sequence set name='dbn_PublicAccount_chat_message' where  name='Temp_dbn_PublicAccount_chat_message' ;"); // 重置自增列
		db.execSQL("DROP TABLE Temp_dbn_PublicAccount_chat_message;");// 删除缓存表
	}

	public static final void rebuildChatMessageListTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE  dbn_chat_messagelist  RENAME TO  Temp_dbn_chat_messagelist ;");
		db.execSQL(DatabaseSchema.getChatMessageListTableSql());
		// msgList_userName, msgList_headico, msgList_property, msgList_key and msgList_topTimer
		// fall outside this list and aren't copied.
		String strField = "msgList_id,msg_msgid,msgList_content,msgList_account_type,msgList_from,msgList_to,msgList_UnReadCount,msgList_msgType,msgList_publicid,msgList_datetime,msgList_Source,msgList_top,msgList_state,msgList_type";
		db.execSQL("REPLACE  INTO dbn_chat_messagelist ("
				+ strField + ") SELECT " + strField
				+ " FROM Temp_dbn_chat_messagelist;"); // 向新表导入数据
		db.execSQL(" update  sqlite_sequence set name='dbn_chat_messagelist' where  name='Temp_dbn_chat_messagelist' ;"); // 重置自增列
		db.execSQL("DROP TABLE Temp_dbn_chat_messagelist;");// 删除缓存表
	}

	public static final void rebuildGroupMemberTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE  dbn_group_member  RENAME TO  Temp_dbn_group_member ;");
		db.execSQL(DatabaseSchema.getGroupMemberTableSql());
		// member_nickName and member_remarkName from addGroupMemberNameColumns are left behind;
		// only these five columns carry over.
		String strField = "member_id,member_roomid,member_JID,member_name,member_headico";
		db.execSQL("REPLACE  INTO dbn_group_member ("
				+ strField + ") SELECT " + strField
				+ " FROM Temp_dbn_group_member;"); // 向新表导入数据
		db.execSQL(" update  sqlite_sequence set name='dbn_group_member' where  name='Temp_dbn_group_member' ;"); // 重置自增列
		db.execSQL("DROP TABLE Temp_dbn_group_member;");// 删除缓存表
	}

	public static final void addGroupRoomStateColumn(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_group_room  ADD COLUMN room_state INTEGER  DEFAULT(0)  null;";
		db.execSQL(CrateTabSql);
	}

	public static final void addMessageListPropertyColumn(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_chat_messagelist  ADD COLUMN msgList_property text  null;";
		db.execSQL(CrateTabSql);
	}

	public static final void resetMessageListState(SQLiteDatabase db) {
		// Only rows whose msgList_state equals '2' become '0'; every other value, NULL included,
		// is left as it was.
		String CrateTabSql = " Update  dbn_chat_messagelist set msgList_state='0' where msgList_state='2'";
		db.execSQL(CrateTabSql);
	}

	/**
	 * No default, so existing rooms start with NULL here.
	 */
	public static final void addGroupRoomPinyinColumn(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_group_room  ADD COLUMN room_pingyin text  null;";
		db.execSQL(CrateTabSql);
	}

	// Fills in the pinyin of each group room that has none yet, from its topic.
	public static final void fillGroupRoomPinyin(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			// NULL never compares equal to '', so rows whose room_pingyin is NULL, as
			// addGroupRoomPinyinColumn leaves existing rows, are not selected.
			String CrateTabSql = "select room_id,room_topic from dbn_group_room where room_pingyin='' ";
			cursor = db.rawQuery(CrateTabSql, null);
			while (cursor.moveToNext()) {
				// A room with a null or empty topic is passed over; a room with room_id 8 and a
				// non-empty topic gets StringUtil.getPinyin of that topic written to row 8.
				if (cursor.getString(1) != null
						&& !cursor.getString(1).equals("")) {
					// The id is appended from getInt(0), while the pinyin is passed as a bound
					// argument, so quote characters in a topic can't break the statement.
					String UpdateTabDataSql = " Update  dbn_group_room set room_pingyin=? where room_id="
							+ cursor.getInt(0);
					db.execSQL(UpdateTabDataSql,
							new Object[] { StringUtil.getPinyin(cursor.getString(1)) });
				}
			}
		} catch (Exception e) {
			// A failure ends the loop; rows already updated stay updated, the caller sees no
			// exception, and finally still closes the cursor.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static final void rebuildPublicAccountTable(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE  dbn_publicAccount  RENAME TO  Temp_dbn_publicAccount ;");
		db.execSQL(DatabaseSchema.getPublicAccountTableSql());
		// account_isEnable, account_createDate and account_forceTime must already exist in the old
		// table. account_mark, account_order, account_clickNumber and the service columns are not
		// copied.
		String strField = "account_id,account_accountid ,account_name ,account_headICO ,account_mainico ,account_manager ,account_contact ,account_type ,account_intro ,account_state ,account_notes ,account_isforce ,account_JID ,account_isEnable ,account_createDate ,account_forceTime ";
		db.execSQL("REPLACE  INTO dbn_publicAccount ("
				+ strField + ") SELECT " + strField
				+ " FROM Temp_dbn_publicAccount;"); // 向新表导入数据
		db.execSQL(" update  sqlite_sequence set name='dbn_publicAccount' where  name='Temp_dbn_publicAccount' ;"); // 重置自增列
		db.execSQL("DROP TABLE Temp_dbn_publicAccount;");// 删除缓存表
	}

	/**
	 * Runs the same statements and column list as rebuildChatMessageListTable, with the same
	 * precondition that no Temp_dbn_chat_messagelist is left over.
	 */
	public static final void rebuildChatMessageListTableAgain(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE  dbn_chat_messagelist  RENAME TO  Temp_dbn_chat_messagelist ;");
		db.execSQL(DatabaseSchema.getChatMessageListTableSql());
		String strField = "msgList_id,msg_msgid,msgList_content,msgList_account_type,msgList_from,msgList_to,msgList_UnReadCount,msgList_msgType,msgList_publicid,msgList_datetime,msgList_Source,msgList_top,msgList_state,msgList_type";
		db.execSQL("REPLACE  INTO dbn_chat_messagelist ("
				+ strField + ") SELECT " + strField
				+ " FROM Temp_dbn_chat_messagelist;");
		db.execSQL(" update  sqlite_sequence set name='dbn_chat_messagelist' where  name='Temp_dbn_chat_messagelist' ;");
		db.execSQL("DROP TABLE Temp_dbn_chat_messagelist;");
	}

	// Returns several statements, one per line.
	public static final String getPublicAccountColumnsSql() {
		// SQLite accepts NOT NULL in ADD COLUMN only with a non-null default, here 1, which
		// existing rows then read.
		String CrateTabSql = "ALTER TABLE  dbn_publicAccount  ADD COLUMN account_isEnable INTEGER  DEFAULT(1) not null;\n";
		// The result holds three ALTER statements, for account_isEnable, account_createDate and
		// account_forceTime, in that order.
		CrateTabSql = CrateTabSql
				+ "ALTER TABLE  dbn_publicAccount  ADD COLUMN account_createDate INTEGER;\n";
		CrateTabSql = CrateTabSql
				+ "ALTER TABLE  dbn_publicAccount  ADD COLUMN account_forceTime INTEGER;\n";
		return CrateTabSql;
	}

	public static final String getPublicAccountMenuSql() {
		String CrateTabSql = "ALTER TABLE  dbn_publicAccountMenu  ADD COLUMN menu_menufid text   null;\n";
		return CrateTabSql;
	}

	public static final void addPublicAccountServiceColumns(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_publicAccount  ADD COLUMN account_attachMenu text   null;\n";
		db.execSQL(CrateTabSql);
		CrateTabSql = "ALTER TABLE  dbn_publicAccount  ADD COLUMN account_adviseUrl text   null;\n";
		db.execSQL(CrateTabSql);
		CrateTabSql = "ALTER TABLE  dbn_publicAccount  ADD COLUMN account_messageUrl  text   null;\n";
		db.execSQL(CrateTabSql);
		// account_isService defaults to 0 for existing accounts; the other five columns start
		// NULL.
		CrateTabSql = "ALTER TABLE  dbn_publicAccount  ADD COLUMN account_isService  INTEGER  DEFAULT(0)  null;\n";
		db.execSQL(CrateTabSql);
		CrateTabSql = "ALTER TABLE  dbn_publicAccount  ADD COLUMN account_serviceUrl  text   null;\n";
		db.execSQL(CrateTabSql);
		CrateTabSql = "ALTER TABLE  dbn_publicAccount  ADD COLUMN account_isHidden  text   null;\n";
		db.execSQL(CrateTabSql);
	}

	public static final void addGroupChatFromColumns(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_groupchat_message  ADD COLUMN msg_fromIcon text   null;\n";
		db.execSQL(CrateTabSql);
		CrateTabSql = "ALTER TABLE  dbn_groupchat_message  ADD COLUMN msg_fromName text   null;\n";
		db.execSQL(CrateTabSql);
	}

	public static final void addCircleListSupportColumn(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_circlelist  ADD COLUMN circlelist_IsSupport text   null;\n";
		db.execSQL(CrateTabSql);
	}

	public static final void addMessageListKeyColumn(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_chat_messagelist  ADD COLUMN msgList_key text   null;";
		db.execSQL(CrateTabSql);
	}

	/**
	 * Right after addMessageListKeyColumn every key is NULL, and a SQLite unique index allows
	 * repeated NULLs, so creation succeeds then. It fails once two rows share a non-null key, or
	 * if an index named unique_name already exists anywhere in the database.
	 */
	public static final void createMessageListKeyIndex(SQLiteDatabase db) {
		String CrateTabSql = "create unique index unique_name on dbn_chat_messagelist(msgList_key);";
		db.execSQL(CrateTabSql);
	}

	public static final void addAreaLocationColumns(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_area  ADD COLUMN latitude text   null;";
		db.execSQL(CrateTabSql);
		CrateTabSql = "ALTER TABLE  dbn_area  ADD COLUMN longitude text   null;";
		db.execSQL(CrateTabSql);
	}

	/**
	 * After the column is added, the config rows named pig, plant and fish are deleted; missing
	 * names match nothing.
	 */
	public static final void addServiceVersionAndClearConfig(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_Service  ADD COLUMN serviceVersion float  DEFAULT(0)  null;";
		db.execSQL(CrateTabSql);
		String deleteSql = "delete from System_Config where System_Name in( 'pig' ,  'plant' , 'fish')";
		db.execSQL(deleteSql);
	}

	public static final void addCollectionDataAndClear(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_Collection  ADD COLUMN data text  null;";
		db.execSQL(CrateTabSql);
		// Emptying the table right after adding data leaves no older row with a NULL data value.
		String deleteSql = "delete  from dbn_Collection";
		db.execSQL(deleteSql);
	}

	public static final void applyExtraSchemaSql(SQLiteDatabase db) {
		db.execSQL(DatabaseSchema.getInformationTableSql());
	}

	public static final void addServiceScaleAndLoginColumns(SQLiteDatabase db) {
		String CrateTabSql = "ALTER TABLE  dbn_Service  ADD COLUMN serviceScale text  null;";
		db.execSQL(CrateTabSql);
		String CrateTabSql2 = "ALTER TABLE  dbn_Service  ADD COLUMN serviceIslogin text  null;";
		db.execSQL(CrateTabSql2);
	}

	/**
	 * The table is recreated empty from DatabaseSchema after the drop. DROP TABLE without IF
	 * EXISTS fails on a missing table, and then nothing is recreated.
	 */
	public static final void dropServiceTable(SQLiteDatabase db) {
		String delete = "DROP TABLE  dbn_Service";
		db.execSQL(delete);
		db.execSQL(DatabaseSchema.getServiceTableSql());
	}

	public static final void deleteSystemConfigEntries(SQLiteDatabase db) {
		// Covers the names deleted in addServiceVersionAndClearConfig plus company and logistics.
		String deleteSql = "delete from System_Config where System_Name in( 'pig' ,  'plant' , 'fish','company','logistics')";
		db.execSQL(deleteSql);
	}

	public static final void dropAdvertisementTable(SQLiteDatabase db) {
		String delete = "DROP TABLE  dbn_Advertisement";
		db.execSQL(delete);
		db.execSQL(DatabaseSchema.getAdvertisementTableSql());
		// dbn_circletrendslist keeps its structure but loses every row.
		String delete2 = " delete from dbn_circletrendslist";
		db.execSQL(delete2);
	}

	/**
	 * Spans two tables: url and type (default 1) on dbn_ShakeAshake, then two contacts columns; a
	 * failure partway leaves the earlier columns in place.
	 */
	public static void addShakeAndContactsColumns(SQLiteDatabase db) {

		String CrateTabSql = "ALTER TABLE  dbn_ShakeAshake  ADD COLUMN url text  null;";
		db.execSQL(CrateTabSql);
		String CrateTabSql2 = "ALTER TABLE  dbn_ShakeAshake  ADD COLUMN type INTEGER  DEFAULT(1)   null;";
		db.execSQL(CrateTabSql2);
		String CrateTabSql3 = "ALTER TABLE  dbn_contacts  ADD COLUMN contacts_backgroundImg text  null;";
		db.execSQL(CrateTabSql3);
		String CrateTabSql4 = "ALTER TABLE  dbn_contacts  ADD COLUMN contacts_netSwitch text  null;";
		db.execSQL(CrateTabSql4);

	}

	/**
	 * Six nullable text columns with no default, added table by table; none are in the rebuild
	 * lists above.
	 */
	public static void addMessageMediaSizeColumns(SQLiteDatabase db) {

		String CrateTabSql = "ALTER TABLE  dbn_chat_message  ADD COLUMN msg_size text  null;";
		db.execSQL(CrateTabSql);
		
		String CrateTabSql2 = "ALTER TABLE  dbn_chat_message  ADD COLUMN msg_gifpath text  null;";
		db.execSQL(CrateTabSql2);
		
		String CrateTabSql3 = "ALTER TABLE  dbn_groupchat_message  ADD COLUMN msg_size text  null;";
		db.execSQL(CrateTabSql3);
		
		String CrateTabSql4 = "ALTER TABLE  dbn_groupchat_message  ADD COLUMN msg_gifpath text  null;";
		db.execSQL(CrateTabSql4);
		
		String CrateTabSql5 = "ALTER TABLE  dbn_PublicAccount_chat_message  ADD COLUMN msg_size text  null;";
		db.execSQL(CrateTabSql5);
		
		String CrateTabSql6 = "ALTER TABLE  dbn_PublicAccount_chat_message  ADD COLUMN msg_gifpath text  null;";
		db.execSQL(CrateTabSql6);
		
	}

	public static void addContactsAuthenticationColumn(SQLiteDatabase db){
		String CrateTabSql = "ALTER TABLE  dbn_contacts  ADD COLUMN contacts_authentication text  null;";
		db.execSQL(CrateTabSql);
	}

	public static void addMessageListTopTimerColumn(SQLiteDatabase db){
		String CrateTabSql = "ALTER TABLE  dbn_chat_messagelist  ADD COLUMN msgList_topTimer INTEGER  null;";
		db.execSQL(CrateTabSql);
	}

	public static void addPostTypeInfoColumns(SQLiteDatabase db){
		String addColumnsSql = "ALTER TABLE  dbn_posttype_info  ADD COLUMN isnative text   null;";
		String addColumnsSql2 = "ALTER TABLE  dbn_posttype_info  ADD COLUMN url text   null;";

		db.execSQL(addColumnsSql);
		db.execSQL(addColumnsSql2);
	}

	/**
	 * msg_ratio isn't in any rebuild list, so a message-table rebuild run after this step drops
	 * its values.
	 */
	public static void addMessageRatioColumns(SQLiteDatabase db) {
		String addColumnsSql = "ALTER TABLE  dbn_chat_message  ADD COLUMN msg_ratio text   null;";
		db.execSQL(addColumnsSql);
				
		String addColumnsSql2 = "ALTER TABLE  dbn_groupchat_message  ADD COLUMN msg_ratio text   null;";
		db.execSQL(addColumnsSql2);
		
		String addColumnsSql3 = "ALTER TABLE  dbn_PublicAccount_chat_message  ADD COLUMN msg_ratio text   null;";
		db.execSQL(addColumnsSql3);
	}
}
