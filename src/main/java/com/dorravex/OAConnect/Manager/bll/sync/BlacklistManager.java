package com.dorravex.OAConnect.Manager.bll.sync;

public class BlacklistManager {
	public static BlacklistManager getInstance() { return null; }
}
