package com.dorravex.OAConnect.sms.smsradar;

/** Override the events needed; all do nothing by default. */
public abstract class SmsRadarListener {

	public void onSmsSent(SmsMessage sms) {
	}

	public void onSmsReceived(SmsMessage sms) {
	}

	public void onSmsUpdated(SmsMessage sms) {
	}

	public void onSmsRead(SmsMessage sms) {
	}
}
