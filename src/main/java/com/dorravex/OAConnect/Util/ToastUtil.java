/*
 * Shows toasts in two ways. The plain text methods reuse one static Toast built on
 * GlobalApplication.globalContext, setting new text on it and showing it again. The share toasts
 * inflate a custom full-width layout into a fresh Toast each time and can cancel it after a number
 * of seconds through chained one-second Timer tasks. showToastWithContext makes a new standard
 * toast on each call. The short-form aliases route to showToast or showToastRes.
 */
package com.dorravex.OAConnect.Util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.GlobalApplication;

import java.util.Timer;
import java.util.TimerTask;

public class ToastUtil {
	
	/**
	 * Created lazily by the first showToast or showLongToast call, and its duration is fixed at
	 * that point. Whichever of the two runs first decides the duration both use afterwards.
	 */
	public static Toast toast;
	
	public static void showToast(String toastText){
		if (null==toast) {
			toast = Toast.makeText(GlobalApplication.globalContext, "", Toast.LENGTH_SHORT);
		}
		toast.setText(toastText);
		toast.show();
	}
	
	public static void showLongToast(String toastText) {
		if (null==toast) {
			toast = Toast.makeText(GlobalApplication.globalContext, "", Toast.LENGTH_LONG);
		}
		toast.setText(toastText);
		toast.show();
	}
	
	public static void showToastRes(int res){
		// Resolves the string id against the application context before delegating.
		ToastUtil.showToast(GlobalApplication.globalContext.getString(res));
	}
	public static void showLongToastRes(int res){
		ToastUtil.showLongToast(GlobalApplication.globalContext.getString(res));
	}
	public static void showShareToast(Context mContext,String toastText){
		// Asks for cancellation after about three seconds.
		ToastUtil.showTimedShareToast(mContext, toastText, 3);
	}

	public static void showTimedShareToast(Context mContext,String toastText,final int timer){
		View view =LayoutInflater.from(mContext).inflate(R.layout.share_toast, null);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(toastText);
		Toast toast = new Toast(mContext);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setView(view);
		toast.show();
		// A timer of 0 or less schedules no cancel, leaving the toast to end after its own short
		// duration.
		if(timer>0)
			scheduleCancel(toast, timer);
	}
	private static void scheduleCancel(final Toast toast,final  int timerNumber){
		// Counts down one second per step. With 3, three one-second Timers run in turn, and the
		// third step reaches 0 and cancels the toast about three seconds after it was shown.
		if(timerNumber<=0)
			toast.cancel();
		else{
			final Timer timer=new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// Each Timer is used once. Cancelling it lets its background thread end after
					// this task, before the next step starts a new Timer.
					timer.cancel();
					scheduleCancel(toast,timerNumber-1);
					
				}
			}, 1000);
		}
	}
	public static void show(String toastText) {
		showToast(toastText);
	}

	public static void showText(String toastText) {
		showToast(toastText);
	}

	public static void showShortToast(String toastText) {
		showToast(toastText);
	}

	public static void showShortToastRes(int res) {
		showToastRes(res);
	}

	public static void showToastWithContext(Context mContext, String toastText) {
		// Builds a separate Toast on each call, so the shared toast is not touched.
		Toast.makeText(mContext, toastText, Toast.LENGTH_SHORT).show();
	}

	public static void showShareResultToast(Context mContext,String toastText){
		View view =LayoutInflater.from(mContext).inflate(R.layout.share_result_toast, null);
		TextView text = (TextView) view.findViewById(R.id.text);
		// Empty or null text hides the TextView, so only the rest of the layout shows.
		if(TextUtils.isEmpty(toastText))
			text.setVisibility(View.GONE);
		else
			text.setText(toastText);
		Toast toast = new Toast(mContext);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
		toast.setView(view);
		toast.show();
    	// Always asks for cancellation after about three seconds, the same as showShareToast.
    	scheduleCancel(toast, 3);
	}

}
