package com.dorravex.OAConnect.Task.okhttphelper.callback;

public abstract class StringResponseCallback {}
