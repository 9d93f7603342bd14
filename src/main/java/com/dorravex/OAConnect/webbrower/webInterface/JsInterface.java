package com.dorravex.OAConnect.webbrower.webInterface;

import android.content.Intent;

import com.dorravex.OAConnect.Model.SharePublicAccountModel;
import com.google.gson.JsonObject;

/**
 * Host side of the JS bridge: TencentWebViewJSManager hands page requests and replies to the
 * screen that shows the WebView.
 */
public interface JsInterface {
	public void callHandler(int what);

	public void callHandler(int what, String value);

	public void callHandler(int what, Object object);

	public void callHandler(int what, Intent intent);

	public void callHandler(int what, String value, String callback);

	/**
	 * [runs a javascript: url in the page]
	 */
	public void callbackJsFun(String jsUrl);

	public void callStartActivityForResult(Intent intent);

	public void callFinish();

	public void callJsShowDialog();

	public void callJsDismissDialog();

	public void callHttpPost(JsonObject attrsObj);

	public void callShareModelHandler(SharePublicAccountModel model);
}
