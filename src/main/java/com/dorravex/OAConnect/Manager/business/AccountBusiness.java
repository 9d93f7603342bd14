/*
 * Builds a UserInfo from the server's userInfo JSON object, copying each field that is present and
 * not null.
 */
package com.dorravex.OAConnect.Manager.business;

import android.content.Context;

import com.dorravex.OAConnect.Model.UserInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The logged-in user's profile as the server sends it (userInfo object). */
public class AccountBusiness {

	public AccountBusiness(Context context) {
	}

	/**
	 * Returns a new instance on each call; no state is shared.
	 */
	public static AccountBusiness getInstance(Context context) {
		return new AccountBusiness(context);
	}

	/**
	 * Returns null for an absent key or a JSON null. For a nested object or array, Gson's
	 * getAsString throws.
	 */
	private static String str(JsonObject obj, String key) {
		JsonElement e = obj.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** Copies every key present onto a new UserInfo; absent keys keep the model default. */
	public UserInfo parseUserInfo(JsonObject o) {
		UserInfo info = new UserInfo();
		String v;
		if ((v = str(o, "realName")) != null) info.setrealName(v);
		if ((v = str(o, "nickName")) != null) info.setNickname(v);
		if ((v = str(o, "loginName")) != null) info.setLoginName(v);
		if ((v = str(o, "headIcon")) != null) info.setheadIcon(v);
		if ((v = str(o, "mainUrl")) != null) info.setmainUrl(v);
		if ((v = str(o, "mobilePhone")) != null) info.setmobilePhone(v);
		if ((v = str(o, "email")) != null) info.setemail(v);
		if ((v = str(o, "enterpriseName")) != null) info.setenterpriseName(v);
		if ((v = str(o, "departmentName")) != null) info.setdepartmentName(v);
		if ((v = str(o, "postionName")) != null) info.setpostionName(v);
		if ((v = str(o, "areaName")) != null) info.setareaName(v);
		if ((v = str(o, "customerName")) != null) info.setcustomerName(v);
		if ((v = str(o, "areaId")) != null) info.setAreaID(v);
		if ((v = str(o, "sex")) != null) info.setSex(v);
		if ((v = str(o, "isPublic")) != null) info.setisPublic(v);
		if ((v = str(o, "userType")) != null) info.setuserType(v);
		if ((v = str(o, "isAuthorized")) != null) info.setisAuthorized(v);
		if ((v = str(o, "backgroundImage")) != null) info.setBackgroundImage(v);
		if ((v = str(o, "netSwitch")) != null) info.setNetSwitch(v);
		if ((v = str(o, "authentication")) != null) info.setAuthentication(v);
		// Parsed with Integer.parseInt, so "12" gives 12; non-integer text throws out of
		// parseUserInfo, because nothing here catches it.
		if ((v = str(o, "level")) != null) info.setLevel(Integer.parseInt(v));
		if ((v = str(o, "levelImage")) != null) info.setLevelImage(v);
		if ((v = str(o, "levelUrl")) != null) info.setLevelUrl(v);
		// The JSON key and the setter name differ here and on the next line.
		if ((v = str(o, "qrCode")) != null) info.setWebLoginUserOCR(v);
		// Boolean.parseBoolean returns true only for "true" in any letter case, so "1" gives
		// false.
		if ((v = str(o, "isInvite")) != null) info.setWebInvMbl(Boolean.parseBoolean(v));
		return info;
	}
}
