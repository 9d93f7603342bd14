/*
 * Immutable value holding one SMS row's _id, address, body and date columns, as SmsRadarManager's
 * observer reads them. The date is the provider's epoch milliseconds.
 */
package com.dorravex.OAConnect.sms.smsradar;

/** One row of the SMS provider. */
public class SmsMessage {

	private final long id;
	private final String address;
	private final String body;
	private final long date;

	public SmsMessage(long id, String address, String body, long date) {
		this.id = id;
		this.address = address;
		this.body = body;
		this.date = date;
	}

	public long getId() {
		return id;
	}

	public String getAddress() {
		return address;
	}

	public String getBody() {
		return body;
	}

	public long getDate() {
		return date;
	}
}
