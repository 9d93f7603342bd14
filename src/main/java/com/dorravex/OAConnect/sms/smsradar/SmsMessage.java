package com.dorravex.OAConnect.sms.smsradar;

public class SmsMessage {}
