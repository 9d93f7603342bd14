/*
 * Creates home-screen shortcuts through the launcher's INSTALL_SHORTCUT broadcast. Each created
 * title is recorded in preferences, and hasShortcut consults only that record.
 */
package com.dorravex.OAConnect.Util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dorravex.OAConnect.UI.LauncherSwitchActivity;

/** Home-screen shortcuts to an industry label. */
public class ImageUtil {

	private static final String PREF_PREFIX = "shortcut_";

	/** Whether a shortcut named title was created from this app (the launcher keeps no readable list). */
	public static boolean hasShortcut(Context context, String title) {
		return PrefUtil.getBoolean(PREF_PREFIX + title, false);
	}

	public static void createShortcut(Bitmap icon, Context context, String title, int level1, int level2) {
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClass(context, LauncherSwitchActivity.class);
		// The shortcut reopens LauncherSwitchActivity with i1 set to 5 and the two label levels as
		// i2 and i3.
		shortcutIntent.putExtra("i1", 5);
		shortcutIntent.putExtra("i2", level1);
		shortcutIntent.putExtra("i3", level2);
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		intent.putExtra("duplicate", false);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		context.sendBroadcast(intent);
		// The flag is set right after the broadcast is sent, whatever the launcher does with the
		// request.
		PrefUtil.putBoolean(PREF_PREFIX + title, true);
	}
}
