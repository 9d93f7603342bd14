package com.dorravex.OAConnect.Manager.circleparse;

public class CirclePostParser {
	public static CirclePostParser getInstance() { return null; }
}
