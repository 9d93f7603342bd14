package com.dorravex.OAConnect.Manager.bll.sync;

public class ConfigManager {
	public static ConfigManager getInstance() { return null; }
}
