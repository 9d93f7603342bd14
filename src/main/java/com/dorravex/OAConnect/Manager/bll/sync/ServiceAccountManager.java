package com.dorravex.OAConnect.Manager.bll.sync;

public class ServiceAccountManager {
	public static ServiceAccountManager getInstance() { return null; }
}
