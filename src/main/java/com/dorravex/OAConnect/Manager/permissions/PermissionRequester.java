package com.dorravex.OAConnect.Manager.permissions;

public class PermissionRequester {
	public static PermissionRequester getInstance() { return null; }
}
