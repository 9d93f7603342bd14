/*
 * Builds the rows of settings-style screens in code: spacers, divider lines, title rows, clickable
 * text rows, image rows, news rows and toggle rows. Most factories inflate a layout without a
 * parent through one static LayoutInflater, fill in its text or image, and assign one of the
 * shared static LayoutParams that fix full width and a dp height. Spacers are plain Views with
 * such params. Several rows also tag the view with their text resource id. All static fields are
 * built from GlobalApplication.globalContext when the class first loads, so that context must be
 * set before any member here is used.
 */
package com.dorravex.OAConnect.Util;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.view.SlideSwitch;

public class SettingItemViews {
	/**
	 * Each constant is a full-width LayoutParams whose height is the dp value in its name,
	 * converted to pixels once at class load; spacing14 at density 3.0 is 42 px. The same instance
	 * is handed to every view that uses it, so changing its fields changes all of those views.
	 */
	public static LinearLayout.LayoutParams spacing14 = new LinearLayout.LayoutParams(
																	LinearLayout.LayoutParams.MATCH_PARENT, 
																	CommonUtils.dipToPx(GlobalApplication.globalContext, 14));
	public static LinearLayout.LayoutParams spacing10 = new LinearLayout.LayoutParams(
																	LinearLayout.LayoutParams.MATCH_PARENT, 
																	CommonUtils.dipToPx(GlobalApplication.globalContext, 10));
	public static LinearLayout.LayoutParams spacing5 = new LinearLayout.LayoutParams(
																	LinearLayout.LayoutParams.MATCH_PARENT, 
																	CommonUtils.dipToPx(GlobalApplication.globalContext, 5));
	public static LinearLayout.LayoutParams spacing20 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, 
			CommonUtils.dipToPx(GlobalApplication.globalContext, 20));
	public static LinearLayout.LayoutParams height40 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, 
			CommonUtils.dipToPx(GlobalApplication.globalContext, 40));
	
	public static LinearLayout.LayoutParams height48 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, 
			CommonUtils.dipToPx(GlobalApplication.globalContext, 48));
	public static LinearLayout.LayoutParams height60 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, 
			CommonUtils.dipToPx(GlobalApplication.globalContext, 60));                                          
	public static LinearLayout.LayoutParams height56 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, 
			CommonUtils.dipToPx(GlobalApplication.globalContext, 56));
	
	/**
	 * 1 dp high after dipToPx rounding, so at density 1.5 it is 1.5 + 0.5 = 2 px.
	 */
	public static LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
																	LinearLayout.LayoutParams.MATCH_PARENT, 
																	CommonUtils.dipToPx(GlobalApplication.globalContext, 1));

	
	/**
	 * Bound to the application context, so inflated views use the application theme rather than an
	 * Activity theme.
	 */
	private static LayoutInflater inflater = LayoutInflater.from(GlobalApplication.globalContext);
	
	public static View createTextInfoView(int titleRes, String content) {
		// Inflating with a null parent drops the layout root's own layout attributes. This view
		// gets no params here, so the container's defaults apply when it is added.
		View view = inflater.inflate(R.layout.common_text_info, null);
		TextView text1 = (TextView)view.findViewById(R.id.text1);
		text1.setText(titleRes);
		TextView text2 = (TextView)view.findViewById(R.id.text2);
		text2.setText(content);
		
		return view;
	}
	
	public static View createSpacer20() {
		// An empty View whose only effect is the height from the shared params.
		View view = new View(GlobalApplication.globalContext);
		view.setLayoutParams(spacing20);
		return view;
	}
	
	public static View createSpacer10() {
		View view = new View(GlobalApplication.globalContext);
		view.setLayoutParams(spacing10);
		return view;
	}
	
	public static View createSpacer5() {
		View view = new View(GlobalApplication.globalContext);
		view.setLayoutParams(spacing5);
		return view;
	}

	public static View createSpacer14(){
		View view = new View(GlobalApplication.globalContext);
		view.setLayoutParams(spacing14);
		return view;
	}
	public static View createSettingLine() {
		// The line layouts are returned without params, so their size comes from the container
		// they are added to.
		View view = inflater.inflate(R.layout.common_setting_line, null);
		
		return view;
	}
	
	public static View createMarginLine() {
		View view = inflater.inflate(R.layout.common_line_margin, null);
		
		return view;
	}
	
	public static View createLeftRightLine() {
		View view = inflater.inflate(R.layout.common_line_left_right, null);
		
		return view;
	}
	
	public static View createClickableTextLeft(int titleRes, View.OnClickListener mOnClickListener) {
		View view = inflater.inflate(R.layout.common_clickable_text_left, null);
		TextView text1 = (TextView)view.findViewById(R.id.text1);
		text1.setText(titleRes);
		
		// The tag holds the string resource id, which a listener shared by several rows can read
		// back to tell which row was clicked.
		view.setTag(titleRes);
		view.setLayoutParams(height48);
		view.setOnClickListener(mOnClickListener);
		return view;
	}

	public static View createTextItem(String titleRes) {
		// Uses the same layout as createClickableTextLeft but takes literal text. It sets no tag
		// or listener and is 40 dp high instead of 48.
		View view = inflater.inflate(R.layout.common_clickable_text_left, null);
		TextView text1 = (TextView)view.findViewById(R.id.text1);
		text1.setText(titleRes);

		view.setLayoutParams(height40);
		return view;
	}
	public static View createNewsItem(String titleRes, String url) {
		View view = inflater.inflate(R.layout.news_image_and_text_item, null);
		TextView text1 = (TextView)view.findViewById(R.id.textview);
		text1.setText(titleRes);
		ImageView imageView = (ImageView)view.findViewById(R.id.imageview);
		// An empty or null URL hides the image with GONE, so it takes no space. Otherwise
		// ImageLoader loads it at 40 x 40 dp.
		if(TextUtils.isEmpty(url)){
			imageView.setVisibility(View.GONE);
		}else{
			imageView.setVisibility(View.VISIBLE);
			ImageLoader.displayImage(url,
					CommonUtils.dipToPx(GlobalApplication.globalContext, 40),
					CommonUtils.dipToPx(GlobalApplication.globalContext, 40),imageView);
		}
		view.setLayoutParams(height56);
		return view;
	}
	public static View createClickableTextMiddle(int titleRes, View.OnClickListener mOnClickListener) {
		View view = inflater.inflate(R.layout.common_clickable_text_middle, null);
		TextView text1 = (TextView)view.findViewById(R.id.text1);
		text1.setText(titleRes);
		
		view.setTag(titleRes);
		view.setLayoutParams(height48);
		view.setOnClickListener(mOnClickListener);
		return view;
	}
	
	public static View createClickableTextLeftRight(int titleRes, String value, View.OnClickListener mOnClickListener) {
		// text1 gets the title resource and text2 the current value string, shown as given.
		View view = inflater.inflate(R.layout.common_clickable_text_left_right, null);
		TextView text1 = (TextView)view.findViewById(R.id.text1);
		text1.setText(titleRes);
		TextView text2 = (TextView)view.findViewById(R.id.text2);
		text2.setText(value);
		
		view.setTag(titleRes);
		view.setLayoutParams(height48);
		view.setOnClickListener(mOnClickListener);
		return view;
	}
	
	public static View createImageAndText(int imageRes, int titleRes, View.OnClickListener mOnClickListener) {
		View view = inflater.inflate(R.layout.common_image_and_text, null);
		TextView text1 = (TextView)view.findViewById(R.id.textview);
		text1.setText(titleRes);
		ImageView image = (ImageView)view.findViewById(R.id.imageview);
		image.setImageResource(imageRes);
		
		view.setTag(titleRes);
		view.setLayoutParams(height48);
		view.setOnClickListener(mOnClickListener);
		return view;
	}

	public static View createSetTitle(int titleRes) {
		// A header row: tagged with its title id but given no click listener, and 40 dp high.
		View view = inflater.inflate(R.layout.common_set_title, null);
		TextView text1 = (TextView)view.findViewById(R.id.textview);
		text1.setText(titleRes);

		view.setTag(titleRes);
		view.setLayoutParams(height40);
		return view;
	}
	public static View createIsAliveItem(int appName, String version, View.OnClickListener mOnClickListener) {
		// appName is a string resource id and also serves as the tag. version is shown as given.
		View view = inflater.inflate(R.layout.commmon_isalive_item, null);
		TextView textView = (TextView)view.findViewById(R.id.text08);
		textView.setText(appName);

		TextView textVersion = (TextView)view.findViewById(R.id.app_version);
		textVersion.setText(version);
		view.setTag(appName);
		view.setLayoutParams(height48);
		view.setOnClickListener(mOnClickListener);
		return view;
	}
	public static View createToggleItem(int textRes, String checkedValue,
			SlideSwitch.OnSwitchListener mSlideListener) {
		View view = inflater.inflate(R.layout.commom_togglebutton_item, null);
		TextView textView = (TextView)view.findViewById(R.id.me_text_card_off);
		textView.setText(textRes);
		SlideSwitch slideswitch = (SlideSwitch) view.findViewById(R.id.slideswitch);
		// Only the exact strings "true" and "false" set the switch. A null or any other value
		// leaves it in the state its layout gives it.
		if(checkedValue!=null){
			if(checkedValue.equals("true")){
				slideswitch.setState(true);
			}else if(checkedValue.equals("false")){
				slideswitch.setState(false);
			}
		}
		// The listener is attached after the initial state is set, so setting that state cannot
		// reach it.
		slideswitch.setSlideListener(mSlideListener);

		view.setTag(textRes);
		view.setLayoutParams(height48);
		return view;
	}
}
