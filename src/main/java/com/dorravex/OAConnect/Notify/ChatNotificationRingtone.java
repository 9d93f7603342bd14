/*
 * Plays the chat notification sound named by the bell_name config entry, which is read once when
 * the instance is built, if the flag read through System_ConfigManager with argument 1 is on.
 */
package com.dorravex.OAConnect.Notify;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.System.System_ConfigManager;

public class ChatNotificationRingtone {

	private Ringtone ringtone;
	private Context context;
	System_Config_Model config=null;

	public ChatNotificationRingtone(Context context) {
		this.context = context;
		config= System_ConfigManager.getInstance()
				.getModel("bell_name");
	}

	public static ChatNotificationRingtone create(Context context) {
		return new ChatNotificationRingtone(context);
	}




	/**
	 * create gives a new instance each time, so the stop branch only matters when play is called
	 * again on the same object. Any failure, such as a missing bell_name entry or an unresolvable
	 * URI, is caught and printed, and nothing plays.
	 */
	public void play() {
		try {
			if (ringtone != null) {
				ringtone.stop();
				ringtone = null;
			}

			if (isRingtoneEnabled()) {
					String uri = config.getSystem_Value();
					ringtone = RingtoneManager.getRingtone(context, Uri
							.parse(uri));
					ringtone.play();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isRingtoneEnabled() {
		boolean audio_bol = System_ConfigManager.getSystemMsgConfig(1);
		return audio_bol;
	}






}
