package com.dorravex.OAConnect.Manager.bll.circle;

public class SyncTimeBll {
	public static SyncTimeBll getInstance() { return null; }
}
