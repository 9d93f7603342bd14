package com.dorravex.OAConnect.Util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The send time of a delayed (offline) stanza, from its XEP-0203 delay stamp. */
public class TimeUtils {

	private static final Pattern STAMP = Pattern.compile("stamp=['\"]([^'\"]+)['\"]");
	private static final Pattern XEP82 = Pattern.compile("(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(\\.\\d+)?(Z|[+-]\\d{2}:?\\d{2})?");

	/** Epoch ms of the stamp in the stanza XML; the current time when there is none or it does not parse. */
	public static long getDelayTime(String xml) {
		try {
			Matcher m = STAMP.matcher(xml);
			if (!m.find()) return System.currentTimeMillis();
			Matcher t = XEP82.matcher(m.group(1).trim());
			if (!t.matches()) return System.currentTimeMillis();
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			String zone = t.group(3);
			f.setTimeZone(TimeZone.getTimeZone(zone == null || zone.equals("Z") ? "UTC" : "GMT" + zone));
			long time = f.parse(t.group(1)).getTime();
			if (t.group(2) != null) {
				String frac = (t.group(2).substring(1) + "000").substring(0, 3);
				time += Integer.parseInt(frac);
			}
			return time;
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	public static long parseDelayTime(String xml) {
		return getDelayTime(xml);
	}
}
