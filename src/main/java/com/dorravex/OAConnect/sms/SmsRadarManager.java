package com.dorravex.OAConnect.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.sms.smsradar.SmsMessage;
import com.dorravex.OAConnect.sms.smsradar.SmsRadarListener;

/**
 * Watches the SMS provider (needs READ_SMS) so a screen can fill in a verification code: the
 * newest row is reported as received (inbox) or sent, and as updated or read when it changes.
 */
public class SmsRadarManager {

	private static final Uri SMS = Uri.parse("content://sms");
	private static SmsObserver observer;

	public static synchronized void initializeSmsRadarService(Context context, SmsRadarListener listener) {
		// Without this, the old observer would stay registered and keep feeding its own listener
		// alongside the new one.
		stopSmsRadarService(context);
		// The application context lets the observer outlive the caller's Activity without holding
		// a reference to it.
		observer = new SmsObserver(context.getApplicationContext(), listener);
		context.getContentResolver().registerContentObserver(SMS, true, observer);
	}

	public static void register(Context context, SmsRadarListener listener) {
		initializeSmsRadarService(context, listener);
	}

	public static void startListening(Context context, SmsRadarListener listener) {
		initializeSmsRadarService(context, listener);
	}

	public static synchronized void stopSmsRadarService(Context context) {
		if (observer != null) {
			context.getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
	}

	public static void unregister(Context context) {
		stopSmsRadarService(context);
	}

	public static void stopListening(Context context) {
		stopSmsRadarService(context);
	}

	private static class SmsObserver extends ContentObserver {
		private final Context context;
		private final SmsRadarListener listener;
		/**
		 * -1 means nothing has been seen yet. The first change after starting therefore reports
		 * the current newest row as new, even if that row is old.
		 */
		private long lastId = -1;
		private int lastRead = -1;

		SmsObserver(Context context, SmsRadarListener listener) {
			// The main-looper handler makes onChange, and so every listener call, run on the main
			// thread.
			super(new Handler(Looper.getMainLooper()));
			this.context = context;
			this.listener = listener;
		}

		@Override
		public void onChange(boolean selfChange) {
			Cursor c = null;
			try {
				c = context.getContentResolver().query(SMS, new String[]{"_id", "address", "body", "date", "type", "read"}, null, null, "_id desc");
				if (c == null || !c.moveToFirst()) return;
				long id = c.getLong(0);
				int type = c.getInt(4);
				int read = c.getInt(5);
				SmsMessage sms = new SmsMessage(id, c.getString(1), c.getString(2), c.getLong(3));
				// Example: a new inbox row with id 57 and type 1 gives onSmsReceived. When row 57
				// turns from read 0 to 1, it gives onSmsRead. Any later change to row 57 gives
				// onSmsUpdated. A new row of any other type gives no event.
				if (id != lastId) {
					if (type == 1) listener.onSmsReceived(sms);
					else if (type == 2) listener.onSmsSent(sms);
				} else if (read == 1 && lastRead != 1) {
					listener.onSmsRead(sms);
				} else {
					listener.onSmsUpdated(sms);
				}
				// The state is stored for every outcome, including new rows of other types.
				lastId = id;
				lastRead = read;
			} catch (Exception e) {
				// Exceptions from the query or the listener, such as a SecurityException without
				// READ_SMS, are logged and swallowed.
				AppLog.error("SmsRadarManager " + e);
			} finally {
				// The cursor is closed in finally, so an early return or an exception never leaks
				// it.
				if (c != null) c.close();
			}
		}
	}
}
