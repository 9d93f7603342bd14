/*
 * Shows the page named by the "i1" intent extra in a WebView and lets that page drive the activity
 * through a JavaScript bridge. Cookies are synced before each load, a progress dialog tracks page
 * loading, and certificate errors stop the load. Calls from the page become messages for
 * messageHandler, which closes the activity, opens or closes the progress dialog, or shows a
 * toast.
 */
package com.dorravex.OAConnect.UI;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.NetworkManager;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.dorravex.OAConnect.webbrower.WebViewUtil;

public class DialogActivity extends Activity{

	private WebView webView;
	private String url;
	private MaterialDialog progressDialog;

	/**
	 * Created on the main thread and bound to its looper, so bridge calls made on the WebView's
	 * JavaScript thread have their UI work done here. Codes 0 and 3 both finish the activity, and
	 * code 4 shows msg.obj after base64-decoding it.
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg)
		{
		
			switch (msg.what) {
			case 0:
				finish();
				break;
			case 1:
				showProgress();
				break;
			case 2:
				dismissProgress();
				break;
			case 3:
				finish();
				break;
			case 4:
				ToastUtil.showLongToast(StringUtil.decodeBase64(msg.obj.toString()));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
	
		url = getIntent().getStringExtra("i1");
		
		webView = (WebView) findViewById(R.id.webView);
		initWebView();
	}

	public void dismissProgress()
	{
		if(progressDialog != null
				&& progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	public void showProgress()
	{
		// Creates a dialog only when none is showing, so repeated page starts or bridge calls do
		// not stack dialogs.
		if(progressDialog == null
				|| !progressDialog.isShowing())
		{
			progressDialog = DialogUtil.showProgressDialog(DialogActivity.this,R.string.dialog_progress_loading);
		}
	}

	private void initWebView()
	{
		// Session cookies are copied into the WebView before the first load.
		WebViewUtil.webviewSyncCookie(url);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式
		webView.setBackgroundColor(0);
		webView.getSettings().setAppCacheEnabled(true);

		// Without a connection only a toast is shown and nothing is loaded.
		if(NetworkManager.getInstance().isAnyNetworkConnected()) {
			webView.loadUrl(url);
		}
		else
		{
			Toast.makeText(this, "您的网络出错了！", Toast.LENGTH_SHORT).show();
		}
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgress();
					
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppLogger.debug(this, url);
				WebViewUtil.webviewSyncCookie(url);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 网址加载完成之后在dismiss对话框
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
	
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
										   SslError error) {
				// Any certificate error cancels the load.
				handler.cancel();
			}

		});

		// The page reaches JsBridge under the global name oatongJSBridge.
		webView.addJavascriptInterface(new JsBridge(), "oatongJSBridge");
		// remove searchBoxJavaBridge_ interface
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		//remove "accessibility" and
		// "accessibilityTraversal" interface
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
	}
	
	@Override
	protected void onDestroy() {
		// Dismissed before super so that no dialog stays attached to the finishing window.
		dismissProgress();
		super.onDestroy();
	}

	/**
	 * Methods exposed to the page. Each one only logs and posts a code to messageHandler, so none
	 * of them touches views directly.
	 */
	class JsBridge{
		@JavascriptInterface
		public void jsDialogClose(){
			AppLog.info("jsDialogClose");
			messageHandler.sendEmptyMessage(0);
		}
		
		@JavascriptInterface
		public void jsProgressOpen(){
			AppLog.info("jsProgressOpen");
			messageHandler.sendEmptyMessage(1);
		}
		
		@JavascriptInterface
		public void jsProgressClose(){
			AppLog.info("jsProgressClose");
			messageHandler.sendEmptyMessage(2);
		}
		
		@JavascriptInterface
		public void jsAllCloseDialog(){
			AppLog.info("jsAllCloseDialog");
			messageHandler.sendEmptyMessage(3);
		}
		
		@JavascriptInterface
		public void jsToastShow(String content){
			AppLog.info("jsToastShow");
			// The content travels in msg.obj and is base64-decoded in the handler before it is
			// shown.
			Message message = new Message();
			message.obj = content;
			message.what = 4;
			messageHandler.sendMessage(message);
		}
	}
}
