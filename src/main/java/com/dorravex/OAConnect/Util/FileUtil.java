package com.dorravex.OAConnect.Util;

import android.net.Uri;

import com.dorravex.OAConnect.Data.config.ServerConfig;

import java.io.File;

/** Path and URL checks: a path is valid when it is a web URL or an existing local file. */
public class FileUtil {

	private static final String[] APP_DOMAINS = {"company.example", "brand.example", Uri.parse(ServerConfig.CHAT_BASE_URL).getHost()};

	public static boolean isValidImagePath(String path) {
		if (StringUtil.isEmpty(path)) return false;
		return isNetPath(path) || new File(path.replace("file://", "")).exists();
	}

	public static boolean exists(String path) {
		return isValidImagePath(path);
	}

	public static boolean fileExist(String path) {
		return isValidImagePath(path);
	}

	public static boolean fileExists(String path) {
		return isValidImagePath(path);
	}

	public static boolean isNetPath(String path) {
		return StringUtil.isHttpUrl(path == null ? null : path.trim().toLowerCase());
	}

	public static boolean isNetworkPath(String path) {
		return isNetPath(path);
	}

	public static boolean isValidUrl(String url) {
		return isNetPath(url);
	}

	/** The host of a URL; any other text is returned as it is. */
	public static String getHost(String url) {
		String host = url == null ? null : Uri.parse(url.trim()).getHost();
		return host == null ? StringUtil.nullToEmpty(url) : host;
	}

	/** True for web URLs on the app's own servers, which the QR-code and web flows keep in the app. */
	public static boolean isAppDomainUrl(String url) {
		if (!isNetPath(url)) return false;
		String host = Uri.parse(url.trim()).getHost();
		if (host == null) return false;
		host = host.toLowerCase();
		for (String domain : APP_DOMAINS) {
			if (domain != null && (host.equals(domain) || host.endsWith("." + domain))) return true;
		}
		return false;
	}
}
