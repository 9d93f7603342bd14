package com.dorravex.OAConnect.webbrower.webInterface;

public interface webView_OCR_JS_Interface {
	/**
	 * [重新扫描]
	 */
	public void jsRescan();

	public void jsLogin();

	public void jsLogout();
}
