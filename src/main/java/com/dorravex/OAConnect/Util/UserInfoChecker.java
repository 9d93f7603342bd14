/*
 * Checks phone numbers and nicknames typed at registration and in the profile. Phone numbers must
 * be 11 digits starting with 1, after trimming. A nickname counts as default when it is empty,
 * equals the phone number, or equals the phone number with its middle four digits masked. The two-
 * and three-name methods are aliases that forward to one check each.
 */
package com.dorravex.OAConnect.Util;

import java.util.regex.Pattern;

/** Checks of registration and profile input. */
public class UserInfoChecker {

	/**
	 * The same pattern as StringUtil.MOBILE, but isPhoneNumber trims its input first while
	 * StringUtil does not.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	public static boolean containsSpace(String value) {
		return value != null && value.contains(" ");
	}

	public static boolean containsSpecialChar(String value) {
		return CommonUtils.containsSpecialChar(value);
	}

	public static boolean containsSpecialChars(String value) {
		return containsSpecialChar(value);
	}

	public static boolean isPhoneNumber(String value) {
		return value != null && PHONE.matcher(value.trim()).matches();
	}

	public static boolean isValidPhoneNumber(String value) {
		return isPhoneNumber(value);
	}

	/** A nickname still at its default: empty, the phone number, or the phone number masked as 138****1234. */
	public static boolean isDefaultNickname(String nick, String phone) {
		if (StringUtil.isEmpty(nick)) return true;
		// Without a phone number to compare, only an empty nickname counts as default.
		if (StringUtil.isEmpty(phone)) return false;
		String n = nick.trim(), p = phone.trim();
		if (n.equals(p)) return true;
		// The masked form keeps the first 3 and last 4 digits. For example, phone 13800001234
		// gives "138****1234". Phones of any length other than 11 skip this case.
		return p.length() == 11 && n.equals(p.substring(0, 3) + "****" + p.substring(7));
	}

	public static boolean isNicknameDefault(String nick, String phone) {
		return isDefaultNickname(nick, phone);
	}

	public static boolean hasProfileProblem(String nick, String phone) {
		return isDefaultNickname(nick, phone);
	}
}
