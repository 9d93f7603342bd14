/*
 * Empties or rewrites rows in local SQLite tables on the database that is passed in, and keeps no
 * state of its own. clearPublicAccountDataAndSyncFlags, clearLoginInitState and
 * resetLoginInitState each delete both the VersionLoginInitData version row and the isSync config
 * row.
 */
package com.dorravex.OAConnect.Data.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库清理类
 */
public class DatabaseCleanup {
	/**
	 * 清空地区数据表
	 */
	 public final static void deleteAreaData(SQLiteDatabase db){
	    	// Deletes every row but keeps the dbn_area table and its UNIQUE(area_id) rule, so area
	    	// rows can be inserted again right away.
	    	String CrateTabSql="delete from  dbn_area ;";
	    	db.execSQL(CrateTabSql);
	    }
	 
	/**
	 * 删除公众号菜单数据并清除同步标记
	 * 删除公众号菜单数据、登录初始化版本记录和系统配置中的同步标记
	 * @param db 数据库实例
	 */
	public final static void clearPublicAccountDataAndSyncFlags(SQLiteDatabase db) {
		// 删除公众号菜单数据
		db.execSQL("delete from  dbn_publicAccountMenu ;");
		// 删除登录初始化版本记录
		db.execSQL("delete from dbn_version where version_name='VersionLoginInitData';");
		// 删除系统同步标记
		db.execSQL("delete from System_Config where System_Name='isSync';");
	}
	 
	/**
	 * 清除登录初始化版本记录和同步标记
	 * @param db 数据库实例
	 */
	public final static void clearLoginInitState(SQLiteDatabase db) {
		// 删除登录初始化版本记录
		db.execSQL("delete from dbn_version where version_name='VersionLoginInitData';");
		// 删除系统配置表中的同步标记
		db.execSQL("delete from System_Config where System_Name='isSync';");
	}
	 
	/**
	 * 重置登录初始化状态
	 * @param db 数据库实例
	 */
	public final static void resetLoginInitState(SQLiteDatabase db) {
		// 删除版本记录（如果存在）
		db.execSQL("delete from dbn_version where version_name='VersionLoginInitData';");
		// 删除系统配置表中的同步标记
		db.execSQL("delete from System_Config where System_Name='isSync';");
	}
	
	/**
	 * 将登录初始化版本记录的版本号设为1443632461
	 * @param db 数据库实例
	 */
	public final static void updateLoginInitVersion(SQLiteDatabase db) {
		// Changes only an existing VersionLoginInitData row. After one of the clear methods has
		// deleted that row, this updates zero rows and inserts nothing.
		db.execSQL("update  dbn_version set version_number=1443632461 where version_name='VersionLoginInitData';");
	}
}
