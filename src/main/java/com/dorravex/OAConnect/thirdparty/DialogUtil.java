/*
 * Shows material-dialogs dialogs. Every public method builds through the private helpers, calls
 * show() at once and returns the showing dialog, so the caller can dismiss it later.
 * progressBuilder gives a spinner with no buttons. confirmBuilder gives a message with a positive
 * button plus an optional negative button and optional callbacks. confirm first resolves both
 * button texts from string resources. Many public names are aliases with identical results.
 */
package com.dorravex.OAConnect.thirdparty;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogUtil {

	private static MaterialDialog.Builder progressBuilder(Context context, CharSequence msg) {
		// progress(true, 0) selects an indeterminate spinner, so the maximum of 0 has no effect.
		return new MaterialDialog.Builder(context).content(msg).progress(true, 0);
	}

	/**
	 * A null negative text leaves the dialog with a single button. A null callback means tapping
	 * that button runs none of the caller's code.
	 */
	private static MaterialDialog.Builder confirmBuilder(Context context, CharSequence msg, CharSequence positive, CharSequence negative,
			MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context).content(msg).positiveText(positive);
		if (negative != null) builder.negativeText(negative);
		if (onPositive != null) builder.onPositive(onPositive);
		if (onNegative != null) builder.onNegative(onNegative);
		return builder;
	}

	private static MaterialDialog confirm(Context context, CharSequence msg, int positiveRes, int negativeRes,
			MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative) {
		// Both resource ids are resolved with getString, which throws for an unknown id, so a
		// negative text is always set on this path.
		return confirmBuilder(context, msg, context.getString(positiveRes), context.getString(negativeRes), onPositive, onNegative).show();
	}

	// Progress dialogs: a spinner and a message, no buttons.
	public static MaterialDialog showDialog(Context context, String msg) {
		return progressBuilder(context, msg).show();
	}

	public static MaterialDialog showProgressDialog(Context context, String msg) {
		return showDialog(context, msg);
	}

	/**
	 * This overload resolves the message resource and delegates to the String version.
	 */
	public static MaterialDialog showProgressDialog(Context context, int msgRes) {
		return showDialog(context, context.getString(msgRes));
	}

	/**
	 * showProgressDialogRes and showProgress both end at the int overload of showProgressDialog.
	 */
	public static MaterialDialog showProgressDialogRes(Context context, int msgRes) {
		return showProgressDialog(context, msgRes);
	}

	public static MaterialDialog showProgress(Context context, int msgRes) {
		return showProgressDialog(context, msgRes);
	}

	public static MaterialDialog showTextProgressDialog(Context context, String msg) {
		return showDialog(context, msg);
	}

	// Confirm / cancel.
	public static MaterialDialog showConfirmDialog(Context context, String msg, int positiveRes, int negativeRes,
			MaterialDialog.SingleButtonCallback onPositive) {
		// onNegative is null, so the negative button runs no callback.
		return confirm(context, msg, positiveRes, negativeRes, onPositive, null);
	}

	public static MaterialDialog showConfirmDialog(Context context, String msg, int positiveRes, int negativeRes,
			MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative) {
		return confirm(context, msg, positiveRes, negativeRes, onPositive, onNegative);
	}

	public static MaterialDialog showConfirmDialog(Context context, int msgRes, int positiveRes, int negativeRes,
			MaterialDialog.SingleButtonCallback onPositive) {
		return confirm(context, context.getString(msgRes), positiveRes, negativeRes, onPositive, null);
	}

	public static MaterialDialog showConfirmDialog(Context context, int msgRes, int positiveRes, int negativeRes,
			MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative) {
		return confirm(context, context.getString(msgRes), positiveRes, negativeRes, onPositive, onNegative);
	}

	/**
	 * Unlike the resource-id overloads, this one passes negative straight through, so a null here
	 * gives a single-button dialog.
	 */
	public static MaterialDialog showConfirmDialog(Context context, String msg, String positive, String negative,
			MaterialDialog.SingleButtonCallback onPositive) {
		return confirmBuilder(context, msg, positive, negative, onPositive, null).show();
	}

	/**
	 * Same as the int-message showConfirmDialog without an onNegative.
	 */
	public static MaterialDialog showConfirmDialogRes(Context context, int msgRes, int positiveRes, int negativeRes,
			MaterialDialog.SingleButtonCallback onPositive) {
		return showConfirmDialog(context, msgRes, positiveRes, negativeRes, onPositive);
	}

	public static MaterialDialog showConfirm(Context context, String msg, int positiveRes, int negativeRes,
			MaterialDialog.SingleButtonCallback onPositive) {
		return confirm(context, msg, positiveRes, negativeRes, onPositive, null);
	}

	public static MaterialDialog showConfirm(Context context, String msg, int positiveRes, int negativeRes,
			MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative) {
		return confirm(context, msg, positiveRes, negativeRes, onPositive, onNegative);
	}

	/**
	 * showConfirmCancelDialog, showConfirm and the six-argument showConfirmDialog all lead to the
	 * same confirm call.
	 */
	public static MaterialDialog showConfirmCancelDialog(Context context, String msg, int positiveRes, int negativeRes,
			MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative) {
		return confirm(context, msg, positiveRes, negativeRes, onPositive, onNegative);
	}

	public static MaterialDialog showTextConfirmDialog(Context context, String msg, int positiveRes, int negativeRes,
			MaterialDialog.SingleButtonCallback onPositive) {
		return confirm(context, msg, positiveRes, negativeRes, onPositive, null);
	}

	public static MaterialDialog showMessageDialog(Context context, String msg, int positiveRes, int negativeRes,
			MaterialDialog.SingleButtonCallback onPositive) {
		return confirm(context, msg, positiveRes, negativeRes, onPositive, null);
	}

	/**
	 * Shares the showDialog name with the progress dialog. The extra button arguments select this
	 * confirm overload instead.
	 */
	public static MaterialDialog showDialog(Context context, String msg, int positiveRes, int negativeRes,
			MaterialDialog.SingleButtonCallback onPositive) {
		return confirm(context, msg, positiveRes, negativeRes, onPositive, null);
	}

	// One button.
	public static MaterialDialog showMessageDialog(Context context, String msg, int positiveRes) {
		// Passing null for the negative text and for both callbacks gives one button that runs no
		// callback.
		return confirmBuilder(context, msg, context.getString(positiveRes), null, null, null).show();
	}

	public static MaterialDialog showTipDialog(Context context, int msgRes, int positiveRes) {
		return showMessageDialog(context, context.getString(msgRes), positiveRes);
	}

	public static MaterialDialog showAlertDialog(Context context, int msgRes, int positiveRes, MaterialDialog.SingleButtonCallback onPositive) {
		// cancelable(false) stops back presses and outside taps from closing the dialog, leaving
		// the positive button as the way out.
		return confirmBuilder(context, context.getString(msgRes), context.getString(positiveRes), null, onPositive, null)
				.cancelable(false).show();
	}

	// Lists.
	public static MaterialDialog showListDialog(Context context, String[] items, MaterialDialog.ListCallback callback) {
		// The cast hands the String array to items as a CharSequence array. The callback receives
		// the tapped position and its text.
		return new MaterialDialog.Builder(context).items((CharSequence[]) items).itemsCallback(callback).show();
	}

	/**
	 * Despite its name, this shows the list at once, exactly like showListDialog.
	 */
	public static MaterialDialog createListDialog(Context context, String[] items, MaterialDialog.ListCallback callback) {
		return showListDialog(context, items, callback);
	}
}
