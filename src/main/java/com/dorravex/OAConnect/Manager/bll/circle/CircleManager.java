package com.dorravex.OAConnect.Manager.bll.circle;

public class CircleManager {
	public static CircleManager getInstance() { return null; }
}
