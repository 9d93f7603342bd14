package com.dorravex.OAConnect.sms.smsradar;

public abstract class SmsRadarListener {}
