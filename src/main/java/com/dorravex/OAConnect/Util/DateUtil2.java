/*
 * Formats epoch-millisecond times in the device's local time zone for chat rows and lists.
 * formatChatTime and getDisplayTime both use daysBefore, which counts calendar days back from
 * local midnight of now. They also use sameYear to drop the year for times in the current year.
 * Most public names are aliases of getDisplayTime; the rest format the current time or test an age
 * limit.
 */
package com.dorravex.OAConnect.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Time formatting for lists and file names (local time). */
public class DateUtil2 {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public static String formatDate(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	private static boolean sameYear(long a, long b) {
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(a);
		Calendar cb = Calendar.getInstance();
		cb.setTimeInMillis(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR);
	}

	/** Whole days between the calendar dates of t and now (0 = today, 1 = yesterday). */
	private static int daysBefore(long t, long now) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long startOfToday = c.getTimeInMillis();
		// Any t from local midnight on counts as today, including times later than now.
		if (t >= startOfToday) return 0;
		// Example: now is 10:00 and t is yesterday 23:00, 1 h before midnight, so 0 whole days
		// plus 1 gives 1. For t at 08:00 the day before yesterday, 40 h back gives 1 whole day
		// plus 1, which is 2.
		return (int) ((startOfToday - t) / DAY) + 1;
	}

	public static String formatChatTime(long t, long now) {
		int days = daysBefore(t, now);
		if (days == 0) return formatDate(t, "HH:mm");
		if (days == 1) return "昨天 " + formatDate(t, "HH:mm");
		return formatDate(t, sameYear(t, now) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
	}

	public static String getDisplayTime(long t, long now) {
		long diff = now - t;
		// Times later than now give a negative diff and also land here.
		if (diff < MINUTE) return "刚刚";
		if (diff < HOUR) return diff / MINUTE + "分钟前";
		// Anything under 24 hours is shown in hours, so 23 hours ago reads 23小时前 even across
		// midnight. Only older times reach the yesterday check.
		if (diff < DAY) return diff / HOUR + "小时前";
		if (daysBefore(t, now) == 1) return "昨天";
		return formatDate(t, sameYear(t, now) ? "MM-dd" : "yyyy-MM-dd");
	}

	public static String formatDateTime(long t, long now) {
		return getDisplayTime(t, now);
	}

	public static String formatDateTime(long t) {
		return getDisplayTime(t, System.currentTimeMillis());
	}

	public static String formatRelativeDate(long t, long now) {
		return getDisplayTime(t, now);
	}

	public static String formatElapsedTime(long t, long now) {
		return getDisplayTime(t, now);
	}

	public static String getRelativeTime(long t, long now) {
		return getDisplayTime(t, now);
	}

	public static String formatTime(long t) {
		return formatDate(t, "yyyy-MM-dd HH:mm");
	}

	public static String getCurrentDate() {
		return formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
	}

	public static String getTimestamp() {
		return formatDate(System.currentTimeMillis(), "yyyyMMddHHmmss");
	}

	/** True when now - t is more than a * b minutes. */
	public static boolean isExpired(long t, long now, int a, int b) {
		// Example: a=2 and b=30 allow 60 minutes, so a time 61 minutes old is expired and one
		// exactly 60 minutes old is not.
		return now - t > a * b * MINUTE;
	}
}
