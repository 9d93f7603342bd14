/*
 * Reads and writes cached news items in the dbn_Information table, whose name is passed to BaseDal
 * and read back as tableName by findAll. replaceAll upserts a list of PigNewsModel rows inside one
 * DatabaseManager transaction, findAll reads a window of them back in descending id order, and
 * cursorToModel turns each row into a model.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.PigNewsModel;
import com.dorravex.OAConnect.Util.CommonUtils;

import java.util.List;

public class InfoNewsDao extends BaseDal {

    // 单例实例
    private static InfoNewsDao instance = null;

    /**
     * 构造函数初始化Table
     */
    public InfoNewsDao() {
        super("dbn_Information"); //对应数据库表名
    }

    public static InfoNewsDao getInstance() {
        if (instance == null) {
            instance = new InfoNewsDao();
        }
        return instance;
    }

    /**
     * 按id倒序取得资讯记录(偏移1条,最多20条)
     *
     * @return
     */
    public List<PigNewsModel> findAll() {
        List<PigNewsModel> list = DatabaseManager.getInstance().queryList(new DatabaseManager.RowMapper<PigNewsModel>() {
            @Override
            public PigNewsModel mapRow(Cursor cursor) {
                return cursorToModel(cursor);
            }
        }, "select * from " + tableName + " order by id desc limit ? , ? ", new String[]{"" + 1, "" + 20});
        return list;
    }

    public PigNewsModel cursorToModel(Cursor cursor ) {
        // Values are passed by position as imgUrl, infoId, infoTitle, linkUrl, an order different
        // from the column list in replaceAll, so any change must still match the constructor's
        // parameters.
        PigNewsModel model = new PigNewsModel(
                cursor.getString(cursor
                        .getColumnIndex("imgUrl")),
                cursor.getString(cursor
                        .getColumnIndex("infoId")),
                cursor.getString(cursor
                        .getColumnIndex("infoTitle")),
                cursor.getString(cursor
                        .getColumnIndex("linkUrl")));
        return model;
    }

    /**
     * 清空表
     */
    public void deleteAll() {
        DatabaseManager.getInstance().execSql("delete from dbn_Information");
    }

    /**
     * 批量写入(Replace)dbn_Information表中的数据
     * @param BlackListDataList
     * @return
     */
    public boolean replaceAll(final List<PigNewsModel> BlackListDataList) {
        boolean result = false;
        // An empty list or an empty name from CommonUtils.getDbName returns false with no write;
        // existing rows are not deleted first, so rows absent from the list stay.
        if (BlackListDataList.size() > 0 && !CommonUtils.getDbName().equals("")) {
            result = DatabaseManager.getInstance().executeTransaction(new DatabaseManager.TransactionCallback() {
                @Override
                public void execute(SQLiteDatabase database) {
                    for (int i = 0; i < BlackListDataList.size(); i++) {
                        PigNewsModel temp = BlackListDataList.get(i);
                        String sqlStr = "Replace " + " INTO "
                                + " dbn_Information (infoId,imgUrl,infoTitle,linkUrl)  VALUES (?,?,?,?);";
                        // String.valueOf turns a null reference field into the text null rather
                        // than SQL NULL.
                        database.execSQL(sqlStr, new Object[]{
                                String.valueOf(temp.infoId),
                                String.valueOf(temp.imgUrl),
                                String.valueOf(temp.infoTitle),
                                String.valueOf(temp.linkUrl)});
                    }
                }
            });

        }
        return result;
    }
}
