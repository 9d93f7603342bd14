/*
 * Reads and writes group chat membership rows in the dbn_group_member table through the
 * DatabaseManager singleton, and is itself reached through a singleton that is created on first
 * use. A row is matched either by member_id or by the pair member_roomid plus member_JID.
 * member_state 0 marks a current member and 1 a soft-deleted one; the delete methods remove rows
 * outright instead. Writes go through toContentValues or raw SQL, and every query maps rows back
 * through cursorToModel. saveMember revives a soft-deleted row before updating it, and
 * queryMembersByStateLimit reorders its result so that room creators come first, found by joining
 * dbn_group_room on room_createuser.
 */
package com.dorravex.OAConnect.Manager.chatroom;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Data.db.DatabaseManager;
import com.dorravex.OAConnect.Model.ChatRoomMemberModel;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatRoomMemberManager extends BaseDal {
	private static ChatRoomMemberManager instance = null;
	 
	 /**
	  * Creates the instance on the first call and returns that same instance on every later call.
	  */
	 public static ChatRoomMemberManager getInstance(){
		 if(instance==null){
			 instance = new ChatRoomMemberManager();
		 }
		 return instance;
	 }

	String TAG = "ChatRoomMemberManager";
	
	//保存群成员
	public long saveMember(ChatRoomMemberModel model){
		ContentValues dic = new ContentValues();
		// The values omit member_id and member_state, so an insert leaves both to the table, and
		// an update leaves them unchanged.
		dic = toContentValues(model);
		// isMemberInRoom ignores member_state, so a soft-deleted row also counts as present and is
		// reused rather than duplicated.
		if (!isMemberInRoom(model.getmember_JID(),model.member_roomid))
			return DatabaseManager.getInstance().insert("dbn_group_member", dic);
		else {
			String[] args = {model.member_roomid+"", model.getmember_JID()+""};
			// Sets member_state back to 0, because toContentValues carries no state and
			// updateMember alone would leave a soft-deleted row deleted.
			DatabaseManager.getInstance().execSQL("update dbn_group_member set member_state=0 "
					+" where member_roomid=? and member_JID=? ", (Object[]) args);
			// updateMember matches on member_id, so the id of the existing row must be loaded into
			// the model before that call.
			model.member_id = DatabaseManager.getInstance().queryForInt("select member_id from dbn_group_member"
					+" where member_roomid=? and member_JID=?", args);
			return  updateMember(model);
		}
	}
	
	//修改群成员
	public long updateMember(ChatRoomMemberModel model){
		long affectRowId  = -1;
		ContentValues dic = new ContentValues();
		dic = toContentValues(model);
		int count = DatabaseManager.getInstance().update("dbn_group_member", dic, "member_id=" + model.getmember_id(),null);
		if(count > 0){
			affectRowId = model.getmember_id();
		}		
		return affectRowId;
	}

	//修改群成员备注
	public int updateRemarkName(String member_JID,String member_remarkName){
		ContentValues dic = new ContentValues();
		ChatRoomMemberModel m;
		int count = -1;
		// The lookup ignores room and state; its only role is to return 0 when no row has this JID
		// at all.
		m= ChatRoomMemberManager.getInstance().findMemberByJid(member_JID);
		if (m==null) return 0;
		m.setmember_remarkName(member_remarkName);
		dic.put("member_remarkName", member_remarkName);
		// The filter is the JID alone, so the remark name changes in every room the member belongs
		// to. The method returns 1 if any row changed and -1 if none did.
		if (DatabaseManager.getInstance().update("dbn_group_member", dic, "member_JID=?", new String[] {member_JID+""}) > 0) {
			count = 1;
		}
		return count;
	}
	
	//修改群成员头像
	public int updateHeadIco(String member_JID,String member_headico){
		int count =1;
		try{
			// Changes the head icon on every row with this JID, in all rooms. An exception from
			// the transaction is printed and not passed on, and the method returns 1 either way.
			DatabaseManager.getInstance().runInTransaction(new DatabaseManager.TransactionCallback() {
				@Override
				public void execute(SQLiteDatabase db) {
					String sql = " update dbn_group_member set member_headico=? where member_JID=?";
					db.execSQL(sql, new Object[] {member_headico, member_JID});
				}
			});
		}catch(Exception ext){
			ext.printStackTrace();
			count=1;
		}
		return count;
	}
	
	//根据主键删除成员
	public void deleteByMemberId(String member_id){

		//传来的参数数组
		String[] strFieldValueList ={member_id};
		String strField = "member_id=?  ";
		// Hard delete: the row is removed, not marked with member_state 1.
		DatabaseManager.getInstance().delete("dbn_group_member", strField, strFieldValueList);
	}
	
	//根据房间和成员删除某个成员
	public void deleteByRoomAndJid(String member_roomid,String JID){
		String[] strFieldValueList ={member_roomid,JID};
		String strField = "member_roomid=? and member_JID=? ";
		DatabaseManager.getInstance().delete("dbn_group_member", strField, strFieldValueList);
	}
	
	public void deleteFromRoomRaw(String member_roomid,String JID){
		String[] strFieldValueList ={member_roomid,JID};
		String strField = "member_roomid=? and member_JID=? ";
		// Removes the same rows as deleteByRoomAndJid, but through raw SQL, so no count of deleted
		// rows comes back.
		DatabaseManager.getInstance().execSQL("delete from dbn_group_member "
				+" where "+strField, (Object[]) strFieldValueList);
	}
	
	
	public void markMemberDeleted(String member_roomid,String JID){
		String[] strFieldValueList ={member_roomid,JID};
		String strField = "member_roomid=? and member_JID=? ";
		// Soft delete: the row stays in the table with member_state 1, so findMember and
		// getRoomMembersByNickName skip it, while isMemberInRoom and countRoomMembers still see
		// it.
		DatabaseManager.getInstance().execSQL("update dbn_group_member set member_state=1 "
				+" where "+strField, (Object[]) strFieldValueList);
	}
	
	public int deleteRoomMembers(String member_roomid) {
		int count = 0;
		// A null or empty room id returns 0 without touching the database, so an empty id can
		// never delete rows.
		if(StringUtil.isEmpty((Object) member_roomid)){
			return count;
		}
		AppLog.info("delNoticeHisWithSb"); 
			// Deletes every row of the room whatever its state, and returns the count reported by
			// delete.
			count = DatabaseManager.getInstance().delete("dbn_group_member", "member_roomid=?", new String[] {member_roomid+""});
		return count;
	}
	
	//将model转换为ContentValues
	private ContentValues toContentValues(ChatRoomMemberModel model){
		ContentValues initValues = new ContentValues();
		initValues.put("member_roomid", model.member_roomid);
		initValues.put("member_JID", model.getmember_JID());
		initValues.put("member_name", model.member_name);
		initValues.put("member_headico", model.member_headico);
		initValues.put("member_remarkName", model.member_remarkName); 
		initValues.put("member_nickName", model.member_nickName);


		return initValues;
	}
	
	
	/*
	 * 查找房间中未删除的成员
	 * @param roomid	房间号
	 * @param member_JID	成员jid
	 * @return 成员，不存在时为null
	 */
	public ChatRoomMemberModel findMember(String roomid,String member_JID){
		ChatRoomMemberModel model = null;

		List<ChatRoomMemberModel> modelList = new ArrayList<ChatRoomMemberModel>();

		String sql = "select * from dbn_group_member where member_roomid=? and member_JID=? and member_state='0'";

		modelList = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return cursorToModel(cursor);
			}

		}, sql, new String[] {roomid+"", member_JID+""});
		if (modelList.size() > 0) {
			model = modelList.get(0);
		}
		return model;
	}
	
	/*
	 * 
	 * @param roomid	房间号
	 * @return 成员数量
	 */
	public int countRoomMembers(String roomid){
		// Counts rows in every state, so soft-deleted members are included.
		int count = DatabaseManager.getInstance().queryForInt("select count(*) " +
				" from dbn_group_member " +
				" where member_roomid=?", new String[] {roomid+""});
		return  count;
	}
	
	/**
	 * 查询成员
	 * @param strField 过滤条件字段
	 * @param strFieldValueList 过滤条件值
	 * @param order 排序
	 * @return 成员数组
	 */
	public List<ChatRoomMemberModel> queryMembers(String strField, String[] strFieldValueList, String order) {
		List<ChatRoomMemberModel> modelList = new ArrayList<ChatRoomMemberModel>();
		
		String sql = "select * from dbn_group_member "
				+ (strField .equals("") ? "" : " where  " + strField)
				+ (order .equals("") ? "" : "order by  " + order+" desc");
		
		modelList = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return cursorToModel(cursor);
			}

		}, sql, strFieldValueList);
		
		return modelList;
	}
	
	/**
	 * Includes rows in every state. If the same JID appears more than once, the name from the last
	 * row read wins.
	 */
	public HashMap<String,String> getJidNameMap(String roomid) {
		HashMap<String,String> JID_hashMap = new HashMap<String,String>();
		//传来的参数
		String strfield = " member_roomid=?" ;
		String[] strfieldvaluelist = {roomid+""} ;
		List<ChatRoomMemberModel> modellist = new ArrayList<ChatRoomMemberModel>();;
		modellist = this.queryMembers(strfield, strfieldvaluelist, "");
		if(modellist!=null&& modellist.size()>0)
		for (ChatRoomMemberModel model : modellist) {
			JID_hashMap.put(model.getmember_JID(), model.getmember_name());
		}
		return JID_hashMap;
	}
	
	public List<ChatRoomMemberModel> getRoomMembers(String roomid) {
		return getRoomMembersByNickName(roomid);
	}

	public ChatRoomMemberModel getMemberByJid(String memberJid) {
		return findMemberByJid(memberJid);
	}

	/**
	 * 根据房间号查询成员
	 * @param roomid 房间号
	 * @return 成员数组
	 */
	public List<ChatRoomMemberModel> getRoomMembersByNickName(String roomid) {
		List<ChatRoomMemberModel> modelList = new ArrayList<ChatRoomMemberModel>();

		String sql = "select * from dbn_group_member where member_roomid=? and member_state=0 order by member_nickName asc ";

		modelList = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return cursorToModel(cursor);
			}

		}, sql, new String[] {roomid+""});

		return modelList;
	}
	/**
	 * Searches every room and every state and returns the first matching row, or null when none
	 * exists.
	 */
	public ChatRoomMemberModel findMemberByJid(String MemberJid) {
		ChatRoomMemberModel model = null;

		List<ChatRoomMemberModel> modelList = new ArrayList<ChatRoomMemberModel>();

		String sql = "select * from dbn_group_member where member_JID=?";

		modelList = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return cursorToModel(cursor);
			}

		}, sql, new String[] {MemberJid+""});

		if (modelList.size() > 0) {
			model = modelList.get(0);
		}
		return model;
	}


	/**
	 * 根据房间号查询成员，根据状态查询
	 * @param roomid 房间号
	 * @param state 状态 -1所有
	 * @return 成员数组
	 */
	public List<ChatRoomMemberModel> queryMembersByState(String roomid,int state) {
		List<ChatRoomMemberModel> modelList = new ArrayList<ChatRoomMemberModel>();
		
		String sql = "select * from dbn_group_member"
			+ " where member_roomid=?"
			+(state>-1?
					" and member_state="+state
					:"")
			+ " order by member_id asc ";
		
		modelList = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return cursorToModel(cursor);
			}

		}, sql, new String[] {roomid+""});

		return modelList;
	}
	
	public List<ChatRoomMemberModel> queryMembersByStateLimit(String roomid,int state,int top) {
		List<ChatRoomMemberModel> modelList = new ArrayList<ChatRoomMemberModel>();
		String sql="";
		// This explicit column list leaves out member_state, so cursorToModel finds no such column
		// and the returned models keep their default state.
		String strFiled2 ="member_id,member_roomid,member_JID,member_name,member_headico,member_remarkName,member_nickName";
		sql+= " select  "+strFiled2+" "
				+" from dbn_group_member"
				+" where member_roomid=? and "
				+"member_state="+state+""
				+ " order by member_id asc "
				+(top>0? " limit "+top: "");
        modelList = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return cursorToModel(cursor);
            }

        }, sql, new String[] {roomid+""});
		// Creator rows are put at index 0 so the creator comes first. Creators not in the requested
		// state are skipped, their other copy is removed, and the result is cut back to top.
		if (modelList!=null) {
			List<ChatRoomMemberModel> templist = queryRoomMembersWithCreator(roomid);
			if (templist!=null && templist.size()>0) {
				// Walks backwards so that templist.remove(i) does not shift the creators still to
				// be checked.
				for (int i = templist.size() - 1; i >= 0; i--) {
					String creatorJid = templist.get(i).getmember_JID();
					if (DatabaseManager.getInstance().queryForInt("select count(*) from dbn_group_member"
							+" where member_roomid=? and member_JID=? and member_state="+state,
							new String[] {roomid+"", creatorJid+""}) == 0) {
						templist.remove(i);
						continue;
					}
					// Also walks backwards, so that removing a copy of the creator does not skip
					// the next element.
					for (int j = modelList.size() - 1; j >= 0; j--) {
						if (creatorJid != null && creatorJid.equals(modelList.get(j).getmember_JID())) {
							modelList.remove(j);
						}
					}
				}
				modelList.addAll(0,templist);
				while (top > 0 && modelList.size() > top) {
					modelList.remove(modelList.size() - 1);
				}
			}
		}
		return modelList;
	}
	
	/**
	 * 根据房间号查询群创建者
	 * @param roomid 房间号
	 * @return 成员数组
	 */
	public List<ChatRoomMemberModel> queryRoomMembersWithCreator(String roomid) {
		List<ChatRoomMemberModel> modelList = new ArrayList<ChatRoomMemberModel>();
		
		String sql="";
		String strFiled1 ="d1.member_id,d1.member_roomid,d1.member_JID,d1.member_name,d1.member_headico,d1.member_remarkName,d1.member_nickName";
		sql+= "  select "+strFiled1+" "
				+" from dbn_group_member as d1 "
				+" inner join dbn_group_room as d2 on d1.member_roomid=d2.room_roomid and d1.member_JID=d2.room_createuser"
				+" where d1.member_roomid=?"
				+ " "
				+"   "
				;
		
		modelList = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper() {
			@Override
			public Object mapRow(Cursor cursor) {
				return cursorToModel(cursor);
			}

		}, sql, new String[] {roomid+""});

		
		return modelList;
	}
	/**
	 * Same join as queryRoomMembersWithCreator but over all rooms, so it gives one row per room
	 * whose creator has a member row.
	 */
	public List<ChatRoomMemberModel> queryAllCreatorMembers() {
        List<ChatRoomMemberModel> modelList = new ArrayList<ChatRoomMemberModel>();

        String sql="";
        String strFiled1 ="d1.member_id,d1.member_roomid,d1.member_JID,d1.member_name,d1.member_headico,d1.member_remarkName,d1.member_nickName";
        sql+= "  select "+strFiled1+" "
                +" from dbn_group_member as d1 "
                +" inner join dbn_group_room as d2 on d1.member_roomid=d2.room_roomid and d1.member_JID=d2.room_createuser"
                +"   "
        ;

        modelList = DatabaseManager.getInstance().queryForList(new DatabaseManager.RowMapper() {
            @Override
            public Object mapRow(Cursor cursor) {
                return cursorToModel(cursor);
            }

        }, sql, null);


        return modelList;
    }
	
	public int countDistinctMemberJids() {
		AppLogger.debug(this,"==========================getMember_JIDCount==========================");
		// Grouping by member_JID in the subquery makes a member of several rooms count once.
		String sql = "select count(*) from (select member_JID from dbn_group_member"
				+" group by member_JID) ";
		return DatabaseManager.getInstance().queryForInt(sql, null);
	}
	
	/*
	 * 批量保存群成员
	 * @param modellist
	 */
	public void saveMembers(List<ChatRoomMemberModel> modellist, final String member_roomid) {
		replaceMembers(modellist, member_roomid, true);
	}

	/**
	 * An empty list returns at once, and a null list throws inside the try, which is printed. With
	 * isDel set, every row of member_roomid is hard deleted before the inserts, inside the same
	 * transaction callback.
	 */
	public void replaceMembers(List<ChatRoomMemberModel> modellist, final String member_roomid,final boolean isDel) {
		try {
			if (modellist.size() <= 0)
				return;
			final List<ChatRoomMemberModel> modellistTemp = modellist;
			for (ChatRoomMemberModel m : modellistTemp) {
			}
				DatabaseManager.getInstance().runInTransaction(new DatabaseManager.TransactionCallback() {
					@Override
					public void execute(SQLiteDatabase dbd) {

						if (modellistTemp.size() > 0 && isDel) {
							deleteRoomMembers(member_roomid);
						}

						for (ChatRoomMemberModel model : modellistTemp) {
							// REPLACE is SQLite's INSERT OR REPLACE; which existing rows it
							// replaces depends on the table's unique constraints. The statement
							// writes no member_id or member_state.
							String sql = " Replace  INTO  dbn_group_member(member_roomid,member_JID,member_name,member_headico,member_remarkName,member_nickName)"
									+ " VALUES (?,?,?,?,?,?);";
							// Each row uses the model's own member_roomid, not the member_roomid
							// parameter, which only picks the room to clear.
							dbd.execSQL(sql, new Object[] {model.member_roomid, model.getmember_JID(), model.member_name, model.member_headico, model.member_remarkName, model.member_nickName});
						}
					}
				});
		}catch(Exception ext){
			ext.printStackTrace();
		}
		AppLogger.debug(this,"--------------end------BeginTraceChatRoomMember------------------");
	}
	
	/**
	 * Matches rows in every state, so a soft-deleted member still counts as in the room.
	 */
	public Boolean isMemberInRoom(String jid,String roomid){
		Boolean isExist = false;
		//传来的参数
		String strfield = "member_JID=? and member_roomid=?" ;
		String[] strfieldvaluelist = {jid+"",roomid+""} ;
		List<ChatRoomMemberModel> modellist = new ArrayList<ChatRoomMemberModel>();
		modellist = this.queryMembers(strfield, strfieldvaluelist, "");
		if(modellist.size()>0){
			isExist=true;
		}
		return isExist;
	}
	
	/**
	 * True when the room has at least one row in any state. All matching rows are loaded just to
	 * test whether the list is empty.
	 */
	public Boolean hasRoomMembers(String roomid){
		Boolean isExist = false;
		//传来的参数
		String strfield = " member_roomid=?" ;
		String[] strfieldvaluelist = {roomid+""} ;
		List<ChatRoomMemberModel> modellist = new ArrayList<ChatRoomMemberModel>();
		modellist = this.queryMembers(strfield, strfieldvaluelist, "");
		if(modellist.size()>0){
			isExist=true;
		}
		return isExist;
	}
	
	/**
	 * member_id is never read, so mapped models carry no row id. The first four columns must be
	 * present in the cursor.
	 */
	public ChatRoomMemberModel cursorToModel(Cursor cursor) {
		ChatRoomMemberModel model = new ChatRoomMemberModel();
		int memberroomid_index = cursor.getColumnIndex("member_roomid");
		int member_JID_index = cursor.getColumnIndex("member_JID");
		int member_name_index = cursor.getColumnIndex("member_name");
		int member_headico_index = cursor.getColumnIndex("member_headico");
		
		model.setmember_roomid(cursor.getString(memberroomid_index));
		model.setmember_JID(cursor.getString(member_JID_index));
		model.setmember_name(cursor.getString(member_name_index));
		model.setmember_headico(cursor.getString(member_headico_index));
		
		// 备注
		try {
			int member_remarkName_index = cursor.getColumnIndex("member_remarkName");
			model.setmember_remarkName(cursor.getString(member_remarkName_index));

			int member_nickName_index = cursor.getColumnIndex("member_nickName");
			model.setmember_nickName(cursor.getString(member_nickName_index));

			int member_state_index = cursor.getColumnIndex("member_state");
			// The state is set only when the index is above 0, so a query without member_state,
			// where getColumnIndex gives -1, leaves the model's default.
			if (member_state_index>0) {
				model.setmember_state(cursor.getInt(member_state_index));
			}
		} catch (Exception ext) {
			ext.printStackTrace();
		}
		
		return model;
	}
	
}
