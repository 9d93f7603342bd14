/*
 * Gathers chat-screen helpers that share no state. They cover the emoji drawable table that
 * ContentFormatter indexes, the five-minute rule for inserting time rows, and voice routing
 * between earpiece and loudspeaker. They also set voice-bubble widths and make links in message
 * text tappable. Several public methods are plain aliases that forward to one private
 * implementation, so a change to route, setAudioWidth or linkUrls changes every alias. The
 * list-cache key is delegated to ChatMessageListCache.
 */
package com.dorravex.OAConnect.Util;

import android.content.Context;
import android.media.AudioManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.archive.ChatMessageListCache;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.chat.ChatMessageList;
import com.dorravex.OAConnect.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/** Chat-screen helpers: emoji ids, time rows, audio routing, links in message text. */
public class DateUtil {

	/** The emoji drawables, in the order of the string array emoji_name_ch. */
	public static final List<Integer> faceResIds = Arrays.asList(
			R.drawable.emoji_01, R.drawable.emoji_02, R.drawable.emoji_03, R.drawable.emoji_04, R.drawable.emoji_05,
			R.drawable.emoji_06, R.drawable.emoji_07, R.drawable.emoji_08, R.drawable.emoji_09, R.drawable.emoji_10,
			R.drawable.emoji_11, R.drawable.emoji_12, R.drawable.emoji_13, R.drawable.emoji_14, R.drawable.emoji_15,
			R.drawable.emoji_16, R.drawable.emoji_17, R.drawable.emoji_18, R.drawable.emoji_19, R.drawable.emoji_20);

	/**
	 * Five minutes in milliseconds. Messages at 10:00:00 and 10:05:01 are 301000 ms apart, which
	 * is over 300000, so a time row goes between them; messages exactly 300000 ms apart get none.
	 */
	private static final long TIME_ROW_GAP = 5 * 60 * 1000L;

	public static String formatDate(Date date) {
		// A fresh SimpleDateFormat per call keeps this usable from any thread, as that class is
		// not thread-safe. It uses the device's default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
	}

	/** More than five minutes between two messages puts a time row between them. */
	public static boolean isTimeIntervalExceeded(long a, long b) {
		// Because of abs, the order of the two timestamps does not matter.
		return Math.abs(a - b) > TIME_ROW_GAP;
	}

	public static boolean isTimeGap(long a, long b) {
		return isTimeIntervalExceeded(a, b);
	}

	public static boolean needShowTime(long a, long b) {
		return isTimeIntervalExceeded(a, b);
	}

	public static String buildKey(ChatMessageList model) {
		return ChatMessageListCache.getInstance().buildKey(model);
	}

	// Voice playback routing. The "receiver" setting (earpiece) chooses apply/enable; reset/disable
	// return to the loudspeaker.
	private static void route(Context context, boolean earpiece) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Without an AudioManager the routing is left unchanged.
		if (am == null) return;
		// Earpiece means communication mode with the speakerphone off; otherwise normal mode with
		// the speakerphone on. The mode and the speaker flag are always set as a pair.
		am.setMode(earpiece ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
		am.setSpeakerphoneOn(!earpiece);
	}

	public static void applyAudioMode(Context context) {
		route(context, true);
	}

	/**
	 * Same call as applyAudioMode: it routes to the earpiece, with the speakerphone off.
	 */
	public static void enableSpeaker(Context context) {
		route(context, true);
	}

	public static void resetAudioMode(Context context) {
		route(context, false);
	}

	/**
	 * Same call as resetAudioMode: back to normal mode with the loudspeaker on.
	 */
	public static void disableSpeaker(Context context) {
		route(context, false);
	}

	/** Sets the width of the voice bubble (videoLinear) in dp. */
	private static void setAudioWidth(Context context, View bubble, int widthDp) {
		// Skipped when the bubble or its layout params are null, since there is no width to set.
		if (bubble == null || bubble.getLayoutParams() == null) return;
		ViewGroup.LayoutParams lp = bubble.getLayoutParams();
		// The dp value is converted through CommonUtils.dipToPx with the given context.
		lp.width = CommonUtils.dipToPx(context, widthDp);
		bubble.setLayoutParams(lp);
	}

	public static void setSendAudioWidth(Context context, ChatViewHolder holder, int widthDp) {
		setAudioWidth(context, holder.videoLinear, widthDp);
	}

	/**
	 * Sent and received bubbles both resize holder.videoLinear, so this method and
	 * setSendAudioWidth behave the same.
	 */
	public static void setReceiveAudioWidth(Context context, ChatViewHolder holder, int widthDp) {
		setAudioWidth(context, holder.videoLinear, widthDp);
	}

	/** Makes the web links in the text open in WebViewActivity, with the given origin. */
	private static void linkUrls(TextView view, final String originId, final String originName, final String originImg,
			final String resourceId, final boolean isCollect) {
		CharSequence text = view.getText();
		if (text == null) return;
		SpannableString spannable = new SpannableString(text);
		// Patterns.WEB_URL also matches addresses without a scheme; those get one prepended below,
		// so the web page receives an absolute URL.
		Matcher m = Patterns.WEB_URL.matcher(text);
		boolean found = false;
		while (m.find()) {
			final String url = m.group().startsWith("http") ? m.group() : "http://" + m.group();
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					ChatLauncher.openWebPage(url, originId, originName, originImg, resourceId, isCollect);
				}
			}, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			found = true;
		}
		// The text and movement method are replaced only when at least one link was found, so
		// views with plain text are left untouched.
		if (found) {
			view.setText(spannable);
			// LinkMovementMethod is what routes a tap on the text to the ClickableSpan.
			view.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	public static void bindTextClick(TextView view, String jid, String nick, String icon) {
		// Chat-message links carry an empty resource id and are never marked as collected.
		linkUrls(view, jid, nick, icon, "", false);
	}

	public static void bindContentMenu(TextView view, String jid, String nick, String icon) {
		linkUrls(view, jid, nick, icon, "", false);
	}

	public static void bindContentClick(TextView view, boolean isCollect, String name, String icon, String archiveId,
			String postId, boolean isReply) {
		// The archive id is passed as the origin id and the post id as the resource id.
		linkUrls(view, archiveId, name, icon, postId, isCollect);
	}

	public static void bindTextActions(TextView view, boolean isCollect, String name, String icon, String archiveId,
			String postId, boolean isReply) {
		bindContentClick(view, isCollect, name, icon, archiveId, postId, isReply);
	}
}
