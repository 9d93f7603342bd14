package com.dorravex.OAConnect.Manager.circleparse;

public class CircleUrlParser {
	public static CircleUrlParser getInstance() { return null; }
}
