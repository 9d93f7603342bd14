/*
 * Gives a WebView page two actions: reloading it with a URL the page supplies, and passing a URL
 * to UpdateSoftwareManager for download; each instance keeps the Context and WebView it was built
 * with.
 */
package com.dorravex.OAConnect.webbrower.Manager;

import android.content.Context;
import android.webkit.WebView;

import com.dorravex.OAConnect.webbrower.webInterface.webView_About_JS_Interface;
import com.dorravex.System.Update.UpdateSoftwareManager;

//关于APP使用的JS类
public class webView_About_JSManager implements webView_About_JS_Interface{
Context ctx;
WebView webview;
	public webView_About_JSManager(Context mCtx,WebView wv){
		ctx = mCtx;
		webview = wv;
	}
	
	public static webView_About_JSManager getInstract(Context mCtx,WebView wv){
		webView_About_JSManager instract = new webView_About_JSManager(mCtx,wv);
		return instract;
	}

	@Override
	public void jsReload(String url_load) {
		webview.loadUrl(url_load);
	}

	@Override
	public void jsDownload(String url) {
		// Any exception from creating the update manager or starting the download is only printed,
		// so the page gets no failure signal.
		try {
			UpdateSoftwareManager updateSoft=new UpdateSoftwareManager(ctx);
			updateSoft.downFile(url);
		} catch (Exception ext) {
			ext.printStackTrace();
		}
		
	}
	
	
}
