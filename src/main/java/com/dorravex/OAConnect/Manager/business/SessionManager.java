package com.dorravex.OAConnect.Manager.business;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Util.PreferenceUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * The API session cookies. Kept in memory and in the preference User_Cookie (one
 * "domain TAB Set-Cookie" line per cookie), so the session survives a restart; cleared at logout.
 */
public class SessionManager {

	private static final SessionManager INSTANCE = new SessionManager();
	private Map<String, Cookie> cookies;

	public static SessionManager getInstance() {
		return INSTANCE;
	}

	private Map<String, Cookie> cookies() {
		if (cookies == null) {
			cookies = new LinkedHashMap<String, Cookie>();
			String stored = PreferenceUtil.getString(AppConfig.USER_COOKIE_KEY, "");
			for (String line : stored == null ? new String[0] : stored.split("\n")) {
				int tab = line.indexOf('\t');
				if (tab <= 0) continue;
				HttpUrl url = HttpUrl.parse("http://" + line.substring(0, tab) + "/");
				Cookie cookie = url == null ? null : Cookie.parse(url, line.substring(tab + 1));
				if (cookie != null) cookies.put(cookie.name(), cookie);
			}
		}
		return cookies;
	}

	private void persist() {
		StringBuilder sb = new StringBuilder();
		for (Cookie c : cookies.values()) {
			sb.append(c.domain()).append('\t').append(c.toString()).append('\n');
		}
		PreferenceUtil.putString(AppConfig.USER_COOKIE_KEY, sb.toString());
	}

	/** Merges by name: a newer cookie replaces the one of the same name. */
	public synchronized void saveCookies(List<Cookie> list) {
		for (Cookie c : list) cookies().put(c.name(), c);
		persist();
	}

	/** The cookies that have not expired; never null. */
	public synchronized List<Cookie> getCookies() {
		List<Cookie> valid = new ArrayList<Cookie>();
		long now = System.currentTimeMillis();
		for (Cookie c : cookies().values()) {
			if (c.expiresAt() > now) valid.add(c);
		}
		return valid;
	}

	/** The same cookies as a Cookie header value: "name=value; name2=value2". */
	public synchronized String getCookie() {
		StringBuilder sb = new StringBuilder();
		for (Cookie c : getCookies()) {
			if (sb.length() > 0) sb.append("; ");
			sb.append(c.name()).append('=').append(c.value());
		}
		return sb.toString();
	}

	public String getCookieString() {
		return getCookie();
	}

	public synchronized void clear() {
		cookies = new LinkedHashMap<String, Cookie>();
		PreferenceUtil.putString(AppConfig.USER_COOKIE_KEY, "");
	}
}
