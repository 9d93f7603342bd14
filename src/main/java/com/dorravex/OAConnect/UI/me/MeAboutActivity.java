/*
 * Builds the about screen. A fixed phone row opens the dialer, and menu rows added in code open
 * pages in WebViewActivity. Each menu row shares itemClickListener, which parses the row's tag as
 * a string resource id to decide which title and url to pass on. The honour-user row is added only
 * when isLogin() is true.
 */
package com.dorravex.OAConnect.UI.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.Util.SettingItemViews;
import com.dorravex.OAConnect.Util.ToastUtil;

/**
 *关于页面
 *
 */
public class MeAboutActivity extends BaseActivity  {
	private LinearLayout container;
	private RelativeLayout telephoneLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_about);
		initViews();
		addMenuItems();
	}

	public void initViews() {
		initTitleBar(this.getString(R.string.me_abount_OA_nav), null);
		container = (LinearLayout) findViewById(R.id.container);
		telephoneLayout = (RelativeLayout) findViewById(R.id.telephone_layout);
		telephoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                //android.intent.action.CALL 拨打电话
                // android.intent.action.DIAL  调用拨号程序
				try {
					// ACTION_DIAL only opens the dialer with the number filled in and places no
					// call. If no app handles it, the exception is caught and a toast is shown.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:4000000000"));
					startActivity(intent);
				} catch (Exception e) {
					ToastUtil.showLongToast("对不起，该设备不支持电话功能！");
					e.printStackTrace();
				}
			}
		});
	}

	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag's text is parsed to an int and compared against string resource ids. The tag
			// set by createClickableTextLeft must therefore be that id, or parseInt throws.
			int action = Integer.parseInt(v.getTag().toString());
			switch (action) {
			case R.string.me_about_development:
				Bundle extras2 = new Bundle();
				extras2.putString("title", "荣誉用户");
				extras2.putString("url", "https://app.example/activity/honor.action");
				// Both web pages pass the same "from" value of 1 along with their own title and
				// url.
				extras2.putInt("from", 1);
				openActivity(WebViewActivity.class, extras2);
				break;
			case R.string.me_about_upgrade_history:
				Bundle extras3 = new Bundle();
				extras3.putString("title", "升级历史");
				extras3.putString("url", "https://app.example/team/phoneUpdateDesc.action");
				extras3.putInt("from", 1);
				openActivity(WebViewActivity.class, extras3);
				break;
			}
		}
	};

	/**
	 * Row order is: spacer, divider, then the honour row and a divider when logged in, then
	 * upgrade history last.
	 */
	private void addMenuItems() {
		container.addView(SettingItemViews.createSpacer20());
		container.addView(SettingItemViews.createSettingLine());
		if (isLogin()) {
			container.addView(SettingItemViews.createClickableTextLeft(R.string.me_about_development, itemClickListener));
			container.addView(SettingItemViews.createSettingLine());
		}

		container.addView(SettingItemViews.createClickableTextLeft(R.string.me_about_upgrade_history, itemClickListener));
	}

	/**
	 * Copies every entry of extras into the intent before starting the target activity.
	 */
	public void openActivity(Class<?> To_Cl, Bundle extras) {
		Intent intent = new Intent(this, To_Cl);
		intent.putExtras(extras);
		startActivity(intent);
	}
}
