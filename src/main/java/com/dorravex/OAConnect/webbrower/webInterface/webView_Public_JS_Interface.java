package com.dorravex.OAConnect.webbrower.webInterface;

public interface webView_Public_JS_Interface {
	public void jsBack();

	public void jsZntLogOut(String msg);
}
