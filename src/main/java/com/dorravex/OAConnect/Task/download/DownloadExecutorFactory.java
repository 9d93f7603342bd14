package com.dorravex.OAConnect.Task.download;

public class DownloadExecutorFactory {}
