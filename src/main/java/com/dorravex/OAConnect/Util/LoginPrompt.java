/*
 * Shows a confirm dialog with the not-logged-in message. The callback given to DialogUtil opens
 * LoginActivity with i1 set to noLogin, using the caller's context. showLoginPrompt is an alias of
 * show.
 */
package com.dorravex.OAConnect.Util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.LoginActivity;
import com.dorravex.OAConnect.thirdparty.DialogUtil;

/** Asks a visitor to log in before an action that needs an account. */
public class LoginPrompt {

	public static void show(final Context context) {
		DialogUtil.showConfirmDialog(context, R.string.error_not_login, R.string.confirm, R.string.cancel,
				new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("i1", "noLogin");
						context.startActivity(intent);
					}
				});
	}

	public static void showLoginPrompt(Context context) {
		show(context);
	}
}
