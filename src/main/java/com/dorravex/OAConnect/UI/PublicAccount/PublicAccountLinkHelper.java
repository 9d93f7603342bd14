/*
 * Rewires links in a public-account message TextView so each URLSpan is replaced by a
 * PublicAccountLinkSpan bound to the chat message and context. The text view built in the
 * constructor is overwritten by the view passed to linkifyText.
 */
package com.dorravex.OAConnect.UI.PublicAccount;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;

public class PublicAccountLinkHelper {

	private Context context;
	private String emptyText="";
	private TextView textView;

	public PublicAccountLinkHelper(Context ctx) {
		this.context = ctx;
		textView = new TextView(context);
		textView.setAutoLinkMask(Linkify.ALL);
	}

	public static PublicAccountLinkHelper create(Context context) {
		PublicAccountLinkHelper helper = new PublicAccountLinkHelper(context);
		return helper;
	}
	
	/**
	 * Acts only when the current text is already Spannable; any exception is printed and
	 * swallowed, leaving the view as it was.
	 */
	public void linkifyText(TextView html_textView, PublicAccount_ChatMessage ChatMessageModel) {
		try {
			textView = html_textView;
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = textView.getText();
	 
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) textView.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
	 
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				// clearSpans on the copy drops every span, including non-link styling. Only the
				// rebuilt link spans keep the original start and end offsets.
				style.clearSpans();//should clear old spans
				for (URLSpan url : urls) {
					PublicAccountLinkSpan myURLSpan = new PublicAccountLinkSpan(url.getURL(), ChatMessageModel, context);
					style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
	 
				textView.setText(style);
			}
		} catch (Exception ext) {
			ext.printStackTrace();
		}

	}


}
