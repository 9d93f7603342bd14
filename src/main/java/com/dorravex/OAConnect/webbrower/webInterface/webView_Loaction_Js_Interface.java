package com.dorravex.OAConnect.webbrower.webInterface;

import android.os.Handler;

public interface webView_Loaction_Js_Interface {
	public void getLocationLat_Lng(String listener);

	public void getLocationAddre(String listener);

	public void getLocation(String listener, Handler jsHandler);
}
