/*
 * Turns bracketed emoji names in chat text into inline images. format scans for every "[...]"
 * token that has no nested brackets and looks it up in the emoji_name_ch string array. When found,
 * it spans the drawable at the same index of DateUtil.faceResIds over the token. The name list is
 * loaded once, lazily and under the instance lock, from the global application context. The input
 * is copied into a builder, so the caller's text keeps its own spans. The other public methods
 * either forward to format or span a single bare name.
 */
package com.dorravex.OAConnect.Util;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.GlobalApplication;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Replaces each "[name]" of emoji_name_ch in a text by the emoji drawable at the same index. */
public class ContentFormatter {

	private static final ContentFormatter INSTANCE = new ContentFormatter();
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");
	private List<String> names;

	public static ContentFormatter getInstance() {
		return INSTANCE;
	}

	private synchronized List<String> names() {
		if (names == null) {
			names = Arrays.asList(GlobalApplication.globalContext.getResources().getStringArray(R.array.emoji_name_ch));
		}
		return names;
	}

	private ImageSpan span(int index) {
		Drawable d = ContextCompat.getDrawable(GlobalApplication.globalContext, DateUtil.faceResIds.get(index));
		int size = DensityUtil.dip2px(20);
		// Each emoji is drawn as a 20 dp square, for example 55 px at density 2.75, aligned to the
		// bottom of the line.
		d.setBounds(0, 0, size, size);
		return new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
	}

	public CharSequence format(CharSequence text) {
		if (text == null) return "";
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher m = FACE.matcher(text);
		while (m.find()) {
			int index = names().indexOf(m.group());
			// Checks for a name that is missing (-1) and for an index beyond the 20 drawables, so
			// a longer name array cannot throw. Such tokens stay plain text. For example, "ok [x]"
			// with "[x]" third in the array gets emoji_03.
			if (index >= 0 && index < DateUtil.faceResIds.size()) {
				builder.setSpan(span(index), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}

	public CharSequence formatContent(String text) {
		return format(text);
	}

	public CharSequence formatText(String text) {
		return format(text);
	}

	public CharSequence parseFace(String text) {
		return format(text);
	}

	public CharSequence formatEmoji(String name) {
		SpannableString s = new SpannableString(name);
		int index = names().indexOf(name);
		if (index >= 0 && index < DateUtil.faceResIds.size()) {
			s.setSpan(span(index), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}
}
