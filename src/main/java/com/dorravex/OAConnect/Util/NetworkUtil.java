/*
 * Static shortcut to the shared NetworkManager's check for any connected network.
 */
package com.dorravex.OAConnect.Util;

public class NetworkUtil {

	public static boolean isNetworkAvailable() {
		return NetworkManager.getInstance().isNetworkAvailable();
	}
}
