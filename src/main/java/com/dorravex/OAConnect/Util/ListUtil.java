/*
 * Null and empty lists both count as empty.
 */
package com.dorravex.OAConnect.Util;

import java.util.List;

public class ListUtil {

	public static boolean isNotEmpty(List<?> list) {
		return list != null && !list.isEmpty();
	}
}
