/*
 * Declares the about screen's two page actions: reloading a URL and downloading an update.
 */
package com.dorravex.OAConnect.webbrower.webInterface;

public interface webView_About_JS_Interface {
	/**
	 * [刷新页面]
	 * @param url_load 
	 */
	public void jsReload(String url_load);
	
	/**
	 * [特殊的下载能力，更新]
	 */
	public void jsDownload(String url);
}
