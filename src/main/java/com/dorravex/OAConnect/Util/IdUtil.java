/*
 * Random UUID without its dashes: 32 lower-case hex characters.
 */
package com.dorravex.OAConnect.Util;

import java.util.UUID;

public class IdUtil {

	public static String generateId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
