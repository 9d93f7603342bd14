package com.dorravex.OAConnect.Task.okhttphelper.params;

public class RequestParams {}
