/*
 * Vibrates the device once for a chat alert when the flag read through System_ConfigManager with
 * argument 2 is on.
 */
package com.dorravex.OAConnect.Notify;

import android.content.Context;
import android.os.Vibrator;

import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.System.System_ConfigManager;

public class ChatNotificationVibrator {
	private Vibrator vibrator;
	private Context context;
    System_Config_Model config=null;
	public ChatNotificationVibrator(Context context) {
		this.context = context;
		config= System_ConfigManager.getInstance()
				.getModel("bell_name");
	}
	public static ChatNotificationVibrator create(Context context) {
		return new ChatNotificationVibrator(context);
	}

	public void vibrate() {
		if (isVibrateEnabled()) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Android reads this as wait 100 ms, vibrate 400 ms, pause 100 ms, vibrate 400 ms;
			// repeat index -1 plays it once, about one second in all.
			long[] pattern = { 100l, 400l, 100l, 400l };
			vibrator.vibrate(pattern, -1);
		}
	}
	private boolean isVibrateEnabled() {
		boolean vibrate_bol = System_ConfigManager.getSystemMsgConfig(2);

		return vibrate_bol;
	}
}
