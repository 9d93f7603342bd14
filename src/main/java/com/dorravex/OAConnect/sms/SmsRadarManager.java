package com.dorravex.OAConnect.sms;

public class SmsRadarManager {}
