/*
 * Stores circle trend entries in the local SQLite table dbn_circletrendslist through the shared
 * DatabaseManager singleton. Single-row writes turn a model into column values with
 * toContentValues, while replaceAll binds one REPLACE statement per model inside a single
 * transaction. Every read builds a SQL string and passes a RowMapper whose mapRow delegates to
 * readRow, so all queries map rows the same way. Apart from the lazily created shared instance,
 * the manager keeps no state of its own.
 */
package com.dorravex.OAConnect.Manager.circle;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.circle.circle_trend_TypeEnum;
import com.dorravex.OAConnect.Model.circle.circle_trends_list_model;
import com.dorravex.OAConnect.Util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleTrendsDbManager {
	/**
	 * Shared instance, created on the first getInstance call and reused afterwards.
	 */
	static CircleTrendsDbManager instance = null;

	public static CircleTrendsDbManager getInstance() {
		if (instance == null) {
			instance = new CircleTrendsDbManager();
		}
		return instance;

	}

	/**
	 * toContentValues never puts id, so the table assigns it; the return value is whatever
	 * DatabaseManager.insert reports.
	 */
	public long insert(circle_trends_list_model ent) {
		ContentValues v = new ContentValues();
		v = toContentValues(ent);
		return DatabaseManager.getInstance().insert("dbn_circletrendslist", v);

	}

	/**
	 * Matches the row by the model's id, which is concatenated into the where clause. With id 7
	 * and one row changed it returns 7; if no row matches, or any exception is thrown and
	 * swallowed, it returns -1.
	 */
	public long update(circle_trends_list_model ent) {
		ContentValues v = new ContentValues();
		long RowIndex = -1;
		try {
			v = toContentValues(ent);
			if (DatabaseManager.getInstance().update("dbn_circletrendslist", v,
					"id=" + ent.getID(), null) > 0) {
				RowIndex = ent.getID();
			}
		} catch (Exception ext) {
			ext.toString();
		}
		return RowIndex;
	}

	/**
	 * The id is bound as a string argument to the ? placeholder.
	 */
	public void deleteById(int ID) {
		DatabaseManager.getInstance().delete("dbn_circletrendslist","ID=?", new String[] { ID+ "" });
	}

	/**
	 * Removes every row with no condition.
	 */
	public void deleteAll() {
		DatabaseManager.getInstance().execSQL("delete from dbn_circletrendslist");
	}

	/**
	 * Each model field goes to the column of the same name, and id is left out so an update never
	 * rewrites the key. The type column stores the enum's getValue(), so getType() must not be
	 * null here.
	 */
	private ContentValues toContentValues(circle_trends_list_model entity) {
		ContentValues values = new ContentValues();
		values.put("cmtCont", entity.getCmtCont());
		values.put("commentId", entity.getCommentId());
		values.put("content", entity.getContent());
		values.put("date", entity.getDate());
		values.put("fromArchiveId", entity.getFromArchiveId());
		values.put("fromHeadIcon", entity.getFromHeadIcon());
		values.put("fromName", entity.getFromName());
		values.put("ownerArchiveId", entity.getOwnerArchiveId());
		values.put("postCont", entity.getPostCont());
		values.put("postId", entity.getPostId());
		values.put("postImg", entity.getPostImg());
		values.put("postOwnerName", entity.getPostOwnerName());
		values.put("replyCont", entity.getReplyCont());
		values.put("replyId", entity.getReplyId());
		values.put("shareIcon", entity.getShareIcon());
		values.put("shareSummary", entity.getShareSummary());
		values.put("shareUrl", entity.getShareUrl());
		values.put("style", entity.getStyle());
		values.put("toArchiveId", entity.getToArchiveId());
		values.put("toName", entity.getToName());
		values.put("trendType", entity.getTrendType());
		values.put("type", entity.getType().getValue());
		values.put("trendsId", entity.getTrendsId());
		return values;
	}

	/**
	 * Returns the one row with the greatest numeric date; the model created on the first line is
	 * always replaced by the query result.
	 */
	public circle_trends_list_model getLatest() {
		circle_trends_list_model dataInfo = new circle_trends_list_model();
		String sql = "select " + " * " + " from dbn_circletrendslist";
		// The cast makes "1000" sort above "999", which plain text comparison would put the other
		// way round.
		sql = sql + " order by cast(date as number) desc ";
		sql = sql + " LIMIT 1 ";
		// 查询获得游标
		dataInfo = DatabaseManager.getInstance().queryForObject(
				new DatabaseManager.RowMapper() {
					// mapRow and the inner readRow only forward to the outer readRow, so the
					// column mapping lives in one place.
					@Override
					public Object mapRow(Cursor cursor) {
						return readRow(cursor);
					}

					public circle_trends_list_model readRow(Cursor cursor) {
						return CircleTrendsDbManager.this.readRow(cursor);
					}
				}, sql, null);

		return dataInfo;
	}

	public List<circle_trends_list_model> getAll() {
		// No filter; orders by the raw date column, without the numeric cast that getLatest and
		// getPage use.
		return queryList("", new String[] {}, "date");
	}

	/**
	 * strField is a where fragment whose ? placeholders are filled from strFieldValueList, and
	 * co_id names the column for descending order; an empty string skips that clause. Both must be
	 * non-null because equals is called on them. For example, ("postId=?", {"12"}, "date") builds
	 * "select * from dbn_circletrendslist where postId=? order by date desc".
	 */
	public List<circle_trends_list_model> queryList(String strField,String[] strFieldValueList, String co_id) {
		String sql = "select " + " * " + " from dbn_circletrendslist";
		sql += (strField.equals("")) ? "" : " where  " + strField;
		sql += (co_id.equals("")) ? "" : " order by  " + co_id + " desc";
		List<circle_trends_list_model> result = new ArrayList<circle_trends_list_model>();
		// 查询获得游标
		result = DatabaseManager.getInstance().queryForList(
				new DatabaseManager.RowMapper() {

					@Override
					public Object mapRow(Cursor cursor) {
						return readRow(cursor);
					}

					public circle_trends_list_model readRow(Cursor cursor) {
						return CircleTrendsDbManager.this.readRow(cursor);
					}
				}, sql, strFieldValueList);

		return result;
	}
	
	public List<circle_trends_list_model> getPage(long date,int pageIndex,int pageSize){
		// pageIndex counts from 1: pageIndex 3 with pageSize 20 gives startIndex 40, so rows 41 to
		// 60 are returned.
		final int startIndex=(pageIndex-1)*pageSize;
		List<circle_trends_list_model> result = new ArrayList<circle_trends_list_model>();
		// 查询获得游标
		result = DatabaseManager.getInstance().queryForList(
				new DatabaseManager.RowMapper() {

					@Override
					public Object mapRow(Cursor cursor) {
						return readRow(cursor);
					}

					public circle_trends_list_model readRow(Cursor cursor) {
						return CircleTrendsDbManager.this.readRow(cursor);
					}
				}, "select * from dbn_circletrendslist where cast( date as number ) <= ? " +
						" order by cast(date as number ) desc "+
						" limit ? ," +
						"? ", new String[]{""+date,""+startIndex,""+pageSize});
		return result;
	}


	/**
	 * Reads columns by name, so the names must match those written by toContentValues and
	 * replaceAll; id is read back here even though writes never set it.
	 */
	public circle_trends_list_model readRow(Cursor cursor) {

		circle_trends_list_model q = new circle_trends_list_model();

		q.setID(cursor.getInt(cursor.getColumnIndex("id")));
		q.setCmtCont(cursor.getString(cursor.getColumnIndex("cmtCont")));
		q.setCommentId(cursor.getString(cursor.getColumnIndex("commentId")));
		q.setContent(cursor.getString(cursor.getColumnIndex("content")));
		q.setDate(cursor.getString(cursor.getColumnIndex("date")));
		q.setFromArchiveId(cursor.getString(cursor
				.getColumnIndex("fromArchiveId")));
		q.setFromHeadIcon(cursor.getString(cursor.getColumnIndex("fromHeadIcon")));
		q.setFromName(cursor.getString(cursor.getColumnIndex("fromName")));
		q.setOwnerArchiveId(cursor.getString(cursor
				.getColumnIndex("ownerArchiveId")));
		q.setPostCont(cursor.getString(cursor.getColumnIndex("postCont")));
		q.setPostId(cursor.getString(cursor.getColumnIndex("postId")));
		q.setPostImg(cursor.getString(cursor.getColumnIndex("postImg")));
		q.setPostOwnerName(cursor
				.getString(cursor.getColumnIndex("postOwnerName")));
		q.setReplyCont(cursor.getString(cursor.getColumnIndex("replyCont")));
		q.setReplyId(cursor.getString(cursor.getColumnIndex("replyId")));
		q.setShareIcon(cursor.getString(cursor.getColumnIndex("shareIcon")));
		q.setShareSummary(cursor
				.getString(cursor.getColumnIndex("shareSummary")));
		q.setShareUrl(cursor.getString(cursor.getColumnIndex("shareUrl")));
		// style comes back as text and is parsed, so a null or non-numeric value throws
		// NumberFormatException.
		q.setStyle(Integer.parseInt(cursor.getString(cursor
				.getColumnIndex("style"))));
		q.setToArchiveId(cursor.getString(cursor.getColumnIndex("toArchiveId")));
		q.setToName(cursor.getString(cursor.getColumnIndex("toName")));
		q.setTrendType(cursor.getString(cursor.getColumnIndex("trendType")));
		q.setType(circle_trend_TypeEnum.setCircle_trend_TypeEnum(cursor
				.getString(cursor.getColumnIndex("type"))));
		q.setTrendsId(cursor.getString(cursor.getColumnIndex("trendsId")));

		return q;
	}

	/**
	 * Keeps null as null, so it binds as SQL NULL rather than the text "null"; any other value
	 * becomes its String.valueOf form.
	 */
	private static String textOrNull(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * Returns false without writing when CommonUtils.getDbName() is empty. Otherwise it runs one
	 * REPLACE per model inside a single executeTransaction call and returns true once that call
	 * returns.
	 */
	public boolean replaceAll(final List<circle_trends_list_model> datalist) {
		if (CommonUtils.getDbName().equals("")) {
			return false;
		}
		DatabaseManager.getInstance().executeTransaction(new DatabaseManager.TransactionCallback() {
			@Override
			public void execute(SQLiteDatabase database) {
				for (circle_trends_list_model entity : datalist) {
					// The column list puts trendsId before type, which differs from
					// toContentValues. The 23 bound values below follow this order, so adding a
					// column means changing the list, the placeholders and the array together.
					String sql = "Replace  INTO  dbn_circletrendslist(cmtCont,commentId,content,date,fromArchiveId,"
							+ "fromHeadIcon,fromName,ownerArchiveId,postCont,postId,postImg,postOwnerName,replyCont,replyId,"
							+ "shareIcon,shareSummary,shareUrl,style,toArchiveId,toName," + "trendType,trendsId,type) "

							+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
					// values are bound as text so quotes in the content cannot break the statement
					database.execSQL(sql, new Object[] {
							textOrNull(entity.getCmtCont()),
							textOrNull(entity.getCommentId()),
							textOrNull(entity.getContent()),
							textOrNull(entity.getDate()),
							textOrNull(entity.getFromArchiveId()),
							textOrNull(entity.getFromHeadIcon()),
							textOrNull(entity.getFromName()),
							textOrNull(entity.getOwnerArchiveId()),
							textOrNull(entity.getPostCont()),
							textOrNull(entity.getPostId()),
							textOrNull(entity.getPostImg()),
							textOrNull(entity.getPostOwnerName()),
							textOrNull(entity.getReplyCont()),
							textOrNull(entity.getReplyId()),
							textOrNull(entity.getShareIcon()),
							textOrNull(entity.getShareSummary()),
							textOrNull(entity.getShareUrl()),
							String.valueOf(entity.getStyle()),
							textOrNull(entity.getToArchiveId()),
							textOrNull(entity.getToName()),
							textOrNull(entity.getTrendType()),
							textOrNull(entity.getTrendsId()),
							String.valueOf(entity.getType().getValue()) });

				}

			}
		});

		return true;
	}
}
