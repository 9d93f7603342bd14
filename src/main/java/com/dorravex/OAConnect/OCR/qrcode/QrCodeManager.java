/*
 * Routes the text of a scanned code to the right screen. isWebPageUrl separates plain http(s)
 * links from the app's own user, account and group links; openWebPage shows a link in
 * WebViewActivity, while openPublicAccount and openUserInfo open what the app's own codes name.
 * Every activity launch goes through start, so callers may pass any Context.
 */
package com.dorravex.OAConnect.OCR.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.webbrower.WebViewUtil;

/**
 * Opens what a scanned code points at.
 */
public class QrCodeManager {

  private static QrCodeManager instance;

  /**
   * Lazily creates the one shared instance; synchronized so two threads cannot each create one.
   */
  public static synchronized QrCodeManager getInstance() {
    if (instance == null) {
      instance = new QrCodeManager();
    }
    return instance;
  }

  /**
   * True for links that are only shown; false for the app's user, account and group codes, which
   * need a lookup first.
   */
  public boolean isWebPageUrl(String url) {
    if (url == null) {
      return false;
    }
    String lower = url.trim().toLowerCase();
    if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
      return false;
    }
    return !(lower.contains("scanuserinfo.action") || lower.contains("scanpublicaccount.action") || lower.contains("qr/grp"));
  }

  /**
   * from 5 marks a page opened by the scanner: going back reopens the scanner.
   */
  public void openWebPage(Context context, String title, String url, int from) {
    Intent intent = new Intent(context, WebViewActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("title", title);
    intent.putExtra("from", from);
    start(context, intent);
  }

  public void openPublicAccount(Context context, String accountId) {
    WebViewUtil.ToPublicChatNew(accountId, context);
  }

  public void openUserInfo(Context context, String archiveId) {
    Intent intent;
    // Only the logged-in user's own archiveId opens the "me" screen, with no extra; null or any
    // other id opens the contact screen with the id passed as "archiveId".
    if (archiveId != null && archiveId.equals(LoginConfigStore.loadLoginConfig().getArchiveId())) {
      intent = new Intent(context, Me_UserInfo_V2.class);
    } else {
      intent = new Intent(context, Contacts_UserInfo_V2.class);
      intent.putExtra("archiveId", archiveId);
    }
    start(context, intent);
  }

  private static void start(Context context, Intent intent) {
    // Android refuses to start an activity from a non-Activity context unless
    // FLAG_ACTIVITY_NEW_TASK is set, so application or service contexts get the flag.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

}
