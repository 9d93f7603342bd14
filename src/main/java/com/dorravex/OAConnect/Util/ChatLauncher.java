/*
 * Starts WebViewActivity from the application context with a url. Optionally it also passes the
 * origin id, name, image, resource id and collect flag that the page may be collected under.
 */
package com.dorravex.OAConnect.Util;

import android.content.Intent;

import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.UI.WebViewActivity;

/** Opens a page in WebViewActivity, with the origin the page may be collected under. */
public class ChatLauncher {

	public static void openWebPage(String url, String originId, String originName, String originImg, String resourceId, boolean isCollect) {
		Intent intent = new Intent(GlobalApplication.globalContext, WebViewActivity.class);
		// Starting an activity from a non-activity context requires NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", url);
		intent.putExtra("originId", originId);
		intent.putExtra("originName", originName);
		intent.putExtra("originImg", originImg);
		intent.putExtra("resourceId", resourceId);
		intent.putExtra("isCollect", isCollect);
		GlobalApplication.globalContext.startActivity(intent);
	}

	/**
	 * Same as openWebPage, with the arguments passed straight through.
	 */
	public static void launch(String url, String originId, String originName, String originImg, String resourceId, boolean isCollect) {
		openWebPage(url, originId, originName, originImg, resourceId, isCollect);
	}

	/**
	 * Passes the url alone, with no origin extras and no isCollect flag.
	 */
	public static void openUrl(String url) {
		Intent intent = new Intent(GlobalApplication.globalContext, WebViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", url);
		GlobalApplication.globalContext.startActivity(intent);
	}
}
