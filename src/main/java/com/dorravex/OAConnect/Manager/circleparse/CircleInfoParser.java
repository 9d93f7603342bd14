package com.dorravex.OAConnect.Manager.circleparse;

public class CircleInfoParser {
	public static CircleInfoParser getInstance() { return null; }
}
