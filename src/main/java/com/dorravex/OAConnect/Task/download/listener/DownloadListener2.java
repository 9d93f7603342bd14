package com.dorravex.OAConnect.Task.download.listener;

public interface DownloadListener2 {}
