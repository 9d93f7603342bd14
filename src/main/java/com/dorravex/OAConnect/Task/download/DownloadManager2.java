package com.dorravex.OAConnect.Task.download;

public class DownloadManager2 {
	public static DownloadManager2 getInstance(android.content.Context c) { return null; }
}
