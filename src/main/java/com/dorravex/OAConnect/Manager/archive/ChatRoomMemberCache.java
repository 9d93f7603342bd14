/*
 * Caches group chat room members in a static map. loadAll fills it with the creator members from
 * ChatRoomMemberManager. getMember falls back to a database lookup on a miss and caches what it
 * finds. The other methods read, add, remove or clear entries directly.
 */
package com.dorravex.OAConnect.Manager.archive;

import com.dorravex.OAConnect.Manager.chatroom.ChatRoomMemberManager;
import com.dorravex.OAConnect.Model.ChatRoomMemberModel;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.JsonUtil;

import java.util.HashMap;
import java.util.List;

public class ChatRoomMemberCache {

	/**
	 * Keys are roomid + "-" + jid, so room "r1" and jid "j1" give "r1-j1". putMember and
	 * getMemberByKey use the caller's string as the key unchanged.
	 */
	private static HashMap<String,ChatRoomMemberModel> members=null;
	private static ChatRoomMemberCache instance=null;
	public ChatRoomMemberCache()
	{
		members=new HashMap<String,ChatRoomMemberModel>();
	}
	public static ChatRoomMemberCache getInstance()
	{
		if(instance==null)
		{
			instance=new ChatRoomMemberCache();
		}
		return instance;
	}
	
	public void loadAll()
	{
		try{
			List<ChatRoomMemberModel> ChatRoomMember_ModelList = ChatRoomMemberManager.getInstance().queryAllCreatorMembers();
			int size = ChatRoomMember_ModelList.size();
			AppLog.info("ChatRoomMemberCacheManager---ChatRoomMember_ModelList:"+JsonUtil.toJson(ChatRoomMember_ModelList));
			// A later row with the same room and JID overwrites an earlier one. A null list throws
			// inside the try and is only printed.
			for(int i=0;i<size;i++)
			{
				members.put(ChatRoomMember_ModelList.get(i).getmember_roomid()+"-"+ChatRoomMember_ModelList.get(i).getmember_JID(), ChatRoomMember_ModelList.get(i));
			}
			
			AppLog.info("ChatRoomMemberCacheManager---ChatRoomMember_ModelList:"+JsonUtil.toJson(members));
		}catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	public ChatRoomMemberModel getMember(String roomid ,String jid)
	{
		ChatRoomMemberModel model = members.get(roomid+"-"+jid);
		if(model==null)
		{
			model=ChatRoomMemberManager.getInstance().findMember(roomid,jid);
			if(model!=null)
				members.put(model.getmember_roomid()+"-"+model.getmember_JID(), model);
		}
		
		return model;
	}
	
	public ChatRoomMemberModel getMemberByKey(String jid)
	{
		ChatRoomMemberModel model=members.get(jid);
		return model;
	}
	
	public int size()
	{
		return members.size();
	}
	
	public void removeMember(String roomid,String jid)
	{
		if(members!=null)
			members.remove(roomid+"-"+jid);
	}
	
	public void clear()
	{
		if(members!=null)
			members.clear();
	}
	
	public void putMember(String jid, ChatRoomMemberModel model)
	{
		members.put(jid, model);
	}

	public void clearAll() {
		if(members!=null)
			members.clear();
	}
}
