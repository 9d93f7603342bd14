/*
 * Gathers stateless text helpers used across the app. They cover the Base64 body codec and
 * URL-encoding for chat attributes. They undo HTML entities and test for empty or "null" values.
 * They strip the resource from a JID, turn Han characters into pinyin, and parse lenient numbers.
 * Last come device and user-agent strings read through GlobalApplication's context. Most methods
 * map null to "" or a default instead of throwing. Each alias only forwards to one canonical
 * method.
 */
package com.dorravex.OAConnect.Util;

import android.icu.text.Transliterator;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.dorravex.OAConnect.UI.GlobalApplication;
import com.google.gson.JsonElement;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

public class StringUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Pattern BASE64 = Pattern.compile("^[A-Za-z0-9+/=\\r\\n]+$");
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	/**
	 * Built lazily on first use in hanToLatin and shared afterwards; access is guarded by that
	 * method's lock.
	 */
	private static Transliterator hanLatin;

	// Protocol codec: Base64 of the UTF-8 text.
	public static String encode(String s) {
		if (s == null) return "";
		// NO_WRAP keeps the output on one line, with no line breaks inside the body.
		return Base64.encodeToString(s.getBytes(UTF8), Base64.NO_WRAP);
	}

	public static String encodeBody(String s) {
		return encode(s);
	}

	public static String decode(String s) {
		if (s == null) return "";
		// Anything that does not look like Base64 is returned unchanged. This lets the method run
		// on text that may or may not be encoded.
		if (!isBase64Encoded(s)) return s; // android.util.Base64 skips foreign characters instead of failing
		try {
			return new String(Base64.decode(s.trim(), Base64.DEFAULT), UTF8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	public static String decodeBase64(String s) {
		return decode(s);
	}

	public static boolean isBase64Encoded(String s) {
		if (s == null) return false;
		String t = s.trim();
		if (t.length() == 0 || t.startsWith("{") || t.startsWith("[")) return false;
		// Length is checked without line breaks. For example, "abcd" passes the length, the
		// character set and the trial decode. So any plain text of alphabet characters whose
		// length is a multiple of 4 also counts as encoded. JSON that starts with { or [ is ruled
		// out first.
		if (t.replaceAll("[\\r\\n]", "").length() % 4 != 0 || !BASE64.matcher(t).matches()) return false;
		try {
			Base64.decode(t, Base64.DEFAULT);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public static boolean isEncoded(String s) {
		return isBase64Encoded(s);
	}

	// Attribute codec of the group-chat stanzas.
	public static String escape(String s) {
		if (s == null) return "";
		try {
			// URLEncoder turns a space into "+" and other reserved characters into %XX. decodeText
			// reverses this.
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static String decodeText(String s) {
		if (s == null) return "";
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			// A malformed % sequence makes URLDecoder throw IllegalArgumentException; the input
			// then comes back as it was.
			return s;
		}
	}

	// HTML entities of stored text back to characters.
	public static String formatContent(String s) {
		if (s == null) return "";
		// &amp; is replaced last so that text such as "&amp;lt;" becomes the literal "&lt;"
		// instead of being decoded twice to "<".
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
	}

	public static String clean(String s) {
		return formatContent(s);
	}

	public static String unescape(String s) {
		return formatContent(s);
	}

	public static String formatText(String s) {
		return formatContent(s);
	}

	public static String escapeSql(Object v) {
		// Doubles each single quote, so O'Neil becomes O''Neil for use inside a quoted SQL
		// literal.
		return String.valueOf(v).replace("'", "''");
	}

	public static boolean isEmpty(Object o) {
		return o == null || o.toString().trim().length() == 0;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}

	public static boolean isNull(Object o) {
		// Whitespace-only text and the literal word "null" both count as null, so "  null " is
		// null.
		return isEmpty(o) || "null".equals(o.toString().trim());
	}

	public static boolean isNotNull(Object o) {
		return !isNull(o);
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	public static String asString(Object o) {
		return o == null ? "" : o.toString();
	}

	public static String toSafeString(Object o) {
		return asString(o);
	}

	public static String normalize(String s) {
		return s == null ? null : s.trim();
	}

	public static String normalizeAccount(String s) {
		return removeResource(s);
	}

	public static String getBareJid(String jid) {
		if (jid == null) return null;
		int i = jid.indexOf('/');
		// Drops everything from the first slash and trims. For example, "user@host/phone" becomes
		// "user@host", and a JID with no slash is only trimmed.
		return normalize(i >= 0 ? jid.substring(0, i) : jid);
	}

	public static String removeResource(String jid) {
		return getBareJid(jid);
	}

	public static String toBareJid(String jid) {
		return getBareJid(jid);
	}

	public static String formatJid(String jid) {
		return getBareJid(jid);
	}

	public static String getPinyin(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only Han-script characters are transliterated, one at a time. All other characters
			// are lower-cased, so "张A" becomes "zhang" + "a".
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				sb.append(hanToLatin(String.valueOf(c)));
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	/** android.icu exists from API 24; below that the character is kept as it is. */
	private static synchronized String hanToLatin(String s) {
		try {
			// Throwable is caught so that a missing ICU class on older platforms, not just an
			// Exception, falls back to the raw character.
			if (hanLatin == null) hanLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
			return hanLatin.transliterate(s).trim();
		} catch (Throwable e) {
			return s;
		}
	}

	public static String toPinyin(String s) {
		return getPinyin(s);
	}

	public static int toInt(String s) {
		try {
			// Null, blank or non-numeric input, and values beyond int range, all give 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int parseDuration(String s) {
		if (s == null) return 0;
		try {
			// Decimal text is rounded, so "12.6" gives 13. When that fails, all non-digits are
			// dropped, so "12s" gives 12, but "1m30s" gives 130.
			return (int) Math.round(Double.parseDouble(s.trim()));
		} catch (NumberFormatException e) {
			return toInt(extractNumbers(s));
		}
	}

	public static String extractNumbers(String s) {
		return s == null ? "" : s.replaceAll("\\D", "");
	}

	public static String getFileName(String path) {
		if (path == null) return "";
		// Takes the text after the last slash; a path with no slash is returned whole.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static boolean isHttpUrl(String s) {
		return s != null && (s.startsWith("http://") || s.startsWith("https://"));
	}

	public static boolean isMobilePhone(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	public static boolean isValid(JsonElement e) {
		if (e == null || e.isJsonNull()) return false;
		// Objects and arrays count as valid; a primitive must have non-empty text, so "" is
		// invalid.
		return !e.isJsonPrimitive() || e.getAsString().length() > 0;
	}

	public static String highlightKeyword(String text, String kw) {
		if (text == null) return "";
		if (isEmpty(kw)) return text;
		// Replaces each exact, case-sensitive occurrence of kw with an orange font tag for display
		// as HTML.
		return text.replace(kw, "<font color=\"#ff6600\">" + kw + "</font>");
	}

	public static String parseTitle(String json) {
		try {
			// Needs a top-level "data" object. Bad JSON or a missing "data" object gives "", and a
			// missing title inside it also gives "".
			JSONObject data = new JSONObject(json).getJSONObject("data");
			return data.optString("title", "");
		} catch (Exception e) {
			return "";
		}
	}

	public static String getString(int resId) {
		return GlobalApplication.globalContext.getString(resId);
	}

	public static String getDeviceId() {
		try {
			return nullToEmpty(Settings.Secure.getString(GlobalApplication.globalContext.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE;
	}

	public static String getUserAgent() {
		String version = "";
		try {
			version = GlobalApplication.globalContext.getPackageManager()
					.getPackageInfo(GlobalApplication.globalContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			AppLog.error("StringUtil.getUserAgent " + e);
		}
		// Yields "OAConnect/<versionName> (Android <release>; <model>)". If the package lookup
		// failed, the version part is left empty.
		return "OAConnect/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	public static String userAgent() {
		return getUserAgent();
	}
}
