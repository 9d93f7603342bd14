package com.dorravex.OAConnect.Manager.bll.sync;

public class AttentionAccountManager {
	public static AttentionAccountManager getInstance() { return null; }
}
