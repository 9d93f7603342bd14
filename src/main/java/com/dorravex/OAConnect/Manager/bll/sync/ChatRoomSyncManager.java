package com.dorravex.OAConnect.Manager.bll.sync;

public class ChatRoomSyncManager {
	public static ChatRoomSyncManager getInstance() { return null; }
}
