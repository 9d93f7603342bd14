package com.dorravex.OAConnect.Task.okhttphelper;

public class OkHttpTask {}
