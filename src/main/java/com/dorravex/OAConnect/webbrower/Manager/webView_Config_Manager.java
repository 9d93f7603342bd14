package com.dorravex.OAConnect.webbrower.Manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.webbrower.TencentWebViewJSManager;
import com.dorravex.OAConnect.webbrower.WebViewUtil;

/**
 * Settings every app WebView gets, and the JS bridge pages call as oatongJSBridge.
 */
public class webView_Config_Manager {

	private static webView_Config_Manager instance;

	public static synchronized webView_Config_Manager getInstract() {
		if (instance == null) {
			instance = new webView_Config_Manager();
		}
		return instance;
	}

	/**
	 * Images stay blocked until the caller's onPageFinished unblocks them.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public WebView setWebViewConfig(WebView webView, Context context) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setBlockNetworkImage(true);
		settings.setAllowFileAccess(false);
		settings.setAllowContentAccess(false);
		settings.setUserAgentString(settings.getUserAgentString() + " " + StringUtil.getUserAgent());
		return webView;
	}

	@SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
	public WebView setCookie_JSInterface_Config(WebView webView, String url, TencentWebViewJSManager js) {
		WebViewUtil.webviewSyncCookie(url);
		webView.addJavascriptInterface(js, "oatongJSBridge");
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		return webView;
	}
}
