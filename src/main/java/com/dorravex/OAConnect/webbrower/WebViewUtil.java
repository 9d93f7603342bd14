package com.dorravex.OAConnect.webbrower;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.UI.IM.PublicChatActivity;
import com.dorravex.OAConnect.UI.LoginActivity;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccount_Account_Info;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.image.ImageShowBigActivity;
import com.dorravex.OAConnect.Util.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Opening screens from web pages, and the login cookies a page in a WebView gets.
 */
public final class WebViewUtil {

	private WebViewUtil() {
	}

	public static void toWebViewActivity(String url, Context context) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		start(context, intent);
	}

	public static void toLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("i1", "noLogin");
		start(context, intent);
	}

	/**
	 * position is the index (as text) of the image shown first.
	 */
	public static void toBrowseImage(Context context, String position, List<String> urls) {
		if (urls == null || urls.isEmpty()) {
			return;
		}
		int index = StringUtil.toInt(position);
		if (index < 0 || index >= urls.size()) {
			index = 0;
		}
		Intent intent = new Intent(context, ImageShowBigActivity.class);
		intent.putExtra("type", "h5");
		intent.putStringArrayListExtra("imageUrls", new ArrayList<String>(urls));
		intent.putExtra("imageUri", urls.get(index));
		start(context, intent);
	}

	/**
	 * Opens the chat of a subscribed account, otherwise the account's info page.
	 */
	public static void ToPublicChatNew(String publicId, Context context) {
		if (TextUtils.isEmpty(publicId)) {
			return;
		}
		Class<?> target = PublicAccount_Account_Info.class;
		if (PublicAccountDAL.getInstance().existsAccountId(publicId)) {
			PublicAccountModel model = PublicAccountDAL.getInstance().findByAccountId(publicId);
			if (model == null) {
				return;
			}
			if (model.getaccount_state() == 1) {
				target = PublicChatActivity.class;
			} else if (model.getaccount_state() != 2) {
				return;
			}
		}
		Intent intent = new Intent(context, target);
		intent.putExtra("accountId", publicId);
		start(context, intent);
	}

	/**
	 * Gives the page at url the session cookies that the app's own requests send.
	 */
	@SuppressWarnings("deprecation")
	public static void webviewSyncCookie(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		LoginConfig loginConfig = LoginConfigStore.loadLoginConfig();
		if (loginConfig == null) {
			return;
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, "ticketCookie=" + StringUtil.nullToEmpty(loginConfig.getSessionId()));
		try {
			cookieManager.setCookie(url, "personId=" + URLEncoder.encode(StringUtil.nullToEmpty(loginConfig.getUserID()), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Build.VERSION.SDK_INT >= 21) {
			cookieManager.flush();
		} else {
			CookieSyncManager.createInstance(GlobalApplication.globalContext).sync();
		}
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
