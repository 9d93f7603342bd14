package com.dorravex.OAConnect.Manager.bll.audio;

public interface MediaPlayerListener {}
