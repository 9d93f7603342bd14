package com.dorravex.OAConnect.Manager.bll.audio;

public class AudioCache {
	public static AudioCache getInstance(android.content.Context c) { return null; }
}
