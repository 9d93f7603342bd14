/*
 * Slides a chat bottom panel up into place or down out of sight over 200 ms and toggles its
 * visibility. Both entry points hide the soft keyboard first, even when the view is null or
 * already in the wanted state.
 */
package com.dorravex.OAConnect.Util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** Switches the chat bottom panels (tool box, public-account menu) with a short slide. */
public class ChatViewUtil {

	/**
	 * With in=true the view moves from one own height below to its place; with in=false it moves
	 * from its place to one height below.
	 */
	private static Animation slide(boolean in) {
		TranslateAnimation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, in ? 1 : 0, Animation.RELATIVE_TO_SELF, in ? 0 : 1);
		a.setDuration(200);
		return a;
	}

	public static void hideView(Context context, View view) {
		CommonUtils.hideKeyboard(context);
		if (view == null || view.getVisibility() == View.GONE) return;
		view.startAnimation(slide(false));
		view.setVisibility(View.GONE);
	}

	public static void showView(Context context, View view) {
		CommonUtils.hideKeyboard(context);
		if (view == null || view.getVisibility() == View.VISIBLE) return;
		// The view is made visible before the animation starts, so the slide-in has something to
		// draw.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(slide(true));
	}
}
