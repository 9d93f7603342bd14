/*
 * Runs the launch screen. It records the screen size on first run, sets up analytics and
 * social-login settings, shows the default splash image, and may replace it with a cached ad
 * chosen for the user's two label levels. If an enabled, dated ad with a positive show time has an
 * image that downloads, the ad is shown with a skip button. A background thread then counts the
 * show time down once a second, and reaching zero posts to countdownHandler, which calls enterApp.
 * Other paths wait one second and then call enterApp. Skipping or tapping the ad sets countdown to
 * -1, so the countdown loop stops and the handler's zero check fails.
 */
package com.dorravex.OAConnect.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.chatroom.AdvertisementDao;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Model.AdvertisementModel;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.label.IndustryLabelActivity;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.Util.AdCacheUtil;
import com.dorravex.OAConnect.Util.PrefUtil;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.QrCodeHelper;
import com.dorravex.OAConnect.Util.ChannelUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.thirdparty.glide.ImageLoadCallback;
import com.dorravex.System.System_ConfigManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;

import java.util.List;

public class SplashActivity extends BaseActivity {

	// UI references.
	private ImageView iconView;
	private TextView appNameView;
	private TextView sloganView;
	private RelativeLayout adLayout;
	private ImageView skipButton;

	/**
	 * Starts empty so that, when no current ad row exists, the isEmpty check in loadAd falls back
	 * to the default image.
	 */
	private String adImagePath = "";
	private String adLinkUrl;
	/**
	 * -1 is also the default for the stored last-shown id, so with nothing stored the first ad
	 * with any id above -1 is chosen.
	 */
	private int adId = -1;
	/**
	 * Both stay 0 when no user label is saved. Joined as level1+""+level2, they prefix every ad
	 * cache key and form the config key; for example, levels 3 and 5 give "35".
	 */
	private int level1, level2;
	//单位 秒
	private volatile int countdown;
	/**
	 * Created on the main thread, so enterApp runs there. It acts only while countdown is still
	 * exactly 0, so a skip or ad tap that set -1 in the meantime turns the message into a no-op.
	 */
	private Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (countdown == 0) {
				enterApp();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// Screen metrics and SDK setup run before initViews, which starts loading the ad.
		initScreenMetrics();
		initSdks();
		initViews();
	}

	private void initSdks() {
		// Turns on page-duration tracking, refreshes online config and tags analytics with the
		// channel read by ChannelUtil.
		MobclickAgent.openActivityDurationTrack(true);
		MobclickAgent.updateOnlineConfig(this);
		//  渠道号
		AnalyticsConfig.setChannel(ChannelUtil.getChannel(mContext));

		PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID","YOUR_WECHAT_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}

	private void initViews() {
		iconView = (ImageView) findViewById(R.id.icon);
		iconView.setImageResource(QrCodeHelper.getImageIconResId(mContext));
		appNameView = (TextView) findViewById(R.id.appName);
		appNameView.setText(R.string.app_name);
		sloganView = (TextView) findViewById(R.id.slogen);
		sloganView.setText(R.string.app_slogen);

		adLayout = (RelativeLayout) findViewById(R.id.rl_splash_ad);
		adLayout.setBackgroundResource(QrCodeHelper.getSplashImageResId(mContext));
		skipButton = (ImageView) findViewById(R.id.iv_splash_ad_jump);

		// A null label leaves both levels at 0.
		if(UserLabelManager.loadUserLabel() != null) {
			level1 = UserLabelManager.loadUserLabel().getLevel1();
			level2 = UserLabelManager.loadUserLabel().getLevel2();
		}

		// 根据加载广告的宽高设定曾加载的轮询图的宽度与高度
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight;
		int adWidth = AdCacheUtil.getInt(level1+""+level2+"adwidth", 640);
		int adHeight = AdCacheUtil.getInt(level1+""+level2+"adheight", 880);
		// The last stored ad size for this label sets the ad area's aspect ratio, defaulting to
		// 640x880; a 1080-pixel-wide screen gives 1080*880/640 = 1485 pixels. Multiplying before
		// dividing keeps integer precision, and a stored width of 0 would throw
		// ArithmeticException.
		screenHeight = screenWidth * adHeight / adWidth;

		adLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight));

		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This uses the same lock as the countdown thread, so the -1 cannot be lost to a
				// concurrent decrement.
				synchronized (SplashActivity.this) {
					countdown = -1;
				}
				enterApp();
			}
		});

		// 加载启动广告
		loadAd();
	}

	private void loadAd(){
		long adStartTime = 0;
		long adEndTime = 0;
		String isEnable = "";
		List<AdvertisementModel>  list= null;
		// Ads valid at this moment for the user's label levels.
		list = AdvertisementDao.getInstance().queryCurrent(System.currentTimeMillis(),level1,level2) ;

		// The id of the ad last shown for this label; the loop below rotates past it.
		adId = AdCacheUtil.getInt(level1+""+level2+"adID", -1);
		if(null!=list&&list.size()>0) {
			// Each pass overwrites the fields. The first ad whose id is above the last shown one
			// stops the loop; if none is, the final pass resets everything to the first ad,
			// wrapping the rotation. For example, ids 4, 7, 9 with 7 last shown pick 9, and with 9
			// last shown they pick 4.
			for (int i = 0; i < list.size(); i++) {
				adImagePath = list.get(i).getAdImagePath();
				adLinkUrl = list.get(i).getAdLinkUrl();
				adStartTime = list.get(i).getAdStartTime();
				adEndTime = list.get(i).getAdEndTime();
				countdown = list.get(i).getAdShowTime();
				isEnable = list.get(i).getIsEnable();

				int l_TradeId = list.get(i).getId();
				if (l_TradeId > adId) {
					adId = l_TradeId;
					break;
				}else if(i==list.size()-1){
					adImagePath = list.get(0).getAdImagePath();
					adLinkUrl = list.get(0).getAdLinkUrl();
					adStartTime = list.get(0).getAdStartTime();
					adEndTime = list.get(0).getAdEndTime();
					countdown = list.get(0).getAdShowTime();
					isEnable = list.get(0).getIsEnable();
					adId = list.get(0).getId();
				}
			}
		}

		//判断I是否存在广告版本
		String adVersion = "";
		// An ad is considered only when the config entry for this label key has a non-empty value.
		System_Config_Model zubing_system = System_ConfigManager.getInstance().getModel(level1+""+level2);
		if(null!=zubing_system) {
			adVersion = zubing_system.getSystem_Value();
		}
		if(!TextUtils.isEmpty(adVersion)) {
			// 如果有启动广告了
			if (!"0".equals(adStartTime + "")
					&& !"0".equals(adEndTime + "")
					&& countdown > 0
					&& isEnable.equals("1")) {
				// 如果广告为空，还是显示默认的启动图片
				if(!TextUtils.isEmpty(adImagePath)){
					// The download is asynchronous, and its callback receives a local file path,
					// empty on failure. The chosen ad id is stored only after success, so a failed
					// download leaves the rotation where it was.
					ImageLoader.downloadImage(mContext, adImagePath, new ImageLoadCallback<String>() {
						@Override
						public void onLoaded(final String adImageLocalPath) {
							// 加载广告图片成功，展示广告
							if (!TextUtils.isEmpty(adImageLocalPath)) {
								// 将新获取成功的广告id保存
								AdCacheUtil.putInt(level1+""+level2+"adID", adId);
								// The downloaded file becomes the ad background, replacing the
								// default splash image.
								Bitmap bm = BitmapFactory.decodeFile(adImageLocalPath);
								adLayout.setBackgroundDrawable(new BitmapDrawable(bm));
								skipButton.setVisibility(View.VISIBLE);

								if (!TextUtils.isEmpty(adLinkUrl)) {
									// A link makes the ad tappable. A tap stops the countdown,
									// opens MainActivity as home, then opens WebViewActivity on
									// top with the link and from code 8, and finishes the splash.
									// When logged in, the web view also gets the user's archive
									// id, nickname and logo path.
									adLayout.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											synchronized (SplashActivity.this) {
												countdown = -1;
											}
											Intent intentMain = new Intent();
											intentMain.setClass(mContext, MainActivity.class);
											String sourceIndication = "home";
											intentMain.putExtra("source", sourceIndication);
											startActivity(intentMain);

											Intent intent = new Intent(mContext, WebViewActivity.class);
											intent.putExtra("url", adLinkUrl);
											intent.putExtra("from", 8);

											if (isLogin()) {
												intent.putExtra("originId", LoginConfigStore.loadLoginConfig().getArchiveId());
												intent.putExtra("originName", LoginConfigStore.loadLoginConfig().getNickname());
												intent.putExtra("originImg", LoginConfigStore.loadLoginConfig().getUserLogoPath());
											}
											startActivity(intent);
											finish();
										}
									});
								}
								// Counting starts only once the ad is displayed, so the show time
								// runs from then.
								startCountdown();
							} else { // 加载广告图片失败，进入主页
								enterAppDelayed();
								// The image is requested again with its result ignored, which may
								// leave it ready for a later launch.
								preloadAd(adImagePath);
							}
						}
					});
				}else{
					enterAppDelayed();
				}
			}else{
				enterAppDelayed();
			}
		}else{
			enterAppDelayed();
		}
	}

	/**
	 * Restores the default splash image and posts enterApp one second later through a Handler on
	 * the calling thread's Looper.
	 */
	private void enterAppDelayed() {
		adLayout.setBackgroundResource(QrCodeHelper.getSplashImageResId(mContext));
		new Handler().postDelayed(new Runnable() {
			public void run() {
				enterApp();
			}
		}, 1000);
	}

	private void enterApp() {


		// An empty stored label sends the user to the industry label screen, marked as coming from
		// splash, and login is not checked on that path.
		if("".equals(UserLabelManager.getUserLabelJson())){
			Intent nextIntent = new Intent(mContext, IndustryLabelActivity.class);
			nextIntent.putExtra("from","splash");
			startActivity(nextIntent);
		}else {
			if(isLogin()){
				LoginConfig loginConfig = LoginConfigStore.loadLoginConfig();
				// When getWebInvMbl is false, the main screen opens with source Invite. Otherwise
				// an empty nickname gives source nickname with from login, and any other nickname
				// gives home.
				if(!loginConfig.getLoginUserInfo().getWebInvMbl()){
					Intent intentMain = new Intent();
					intentMain.setClass(mContext, MainActivity.class);
					intentMain.putExtra("source", "Invite");
					startActivity(intentMain);
				}else {
					Intent intentMain = new Intent();
					intentMain.setClass(mContext, MainActivity.class);
					if(StringUtil.isEmpty((Object) LoginConfigStore.loadLoginConfig().getNickname())){
						intentMain.putExtra("source", "nickname");
						intentMain.putExtra("from", "login");
					}else {
						intentMain.putExtra("source", "home");
					}
					startActivity(intentMain);
				}
			}else{
				// Users who are not logged in go straight to the home screen.
				Intent intentMain = new Intent();
				intentMain.setClass(mContext, MainActivity.class);
				String sourceIndication = "home";
				intentMain.putExtra("source", sourceIndication);
				startActivity(intentMain);
			}

		}
		// Every path finishes the splash, so back does not return to it.
		finish();

	}

	/**
	 * 开始启动图片的多少秒倒数
	 */
	private void startCountdown() {
		// 系统启动图片倒数
		new Thread() {
			@Override
			public void run() {
				// Each pass decrements under the activity lock, sleeps one second and, when
				// countdown is exactly 0, posts to the handler; a show time of 3 posts after about
				// three seconds. The recheck inside the lock stops a concurrent -1 from being
				// decremented further.
				while (countdown > 0) {
					synchronized (SplashActivity.this) {
						if (countdown > 0) {
							countdown--;
						}
					}

					try {
						Thread.sleep(1000l);// 用来控制倒计时的速度(秒)
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (countdown == 0) {
						countdownHandler.sendEmptyMessage(0);
					}
				}
			}
		}.start();
	}

	/**
	 * 预加载广告图
	 * @param adImagePath
	 */
	private void preloadAd(String adImagePath) {

		// Only warms the loader's download, and the callback discards the result.
		ImageLoader.downloadImage(mContext, adImagePath, new ImageLoadCallback<String>() {
			@Override
			public void onLoaded(String result) {

			}
		});
	}

	/**
	 * 初始化手机屏幕信息
	 */
	private void initScreenMetrics() {
		// Runs only while flag a7 is unset or true. Width goes to a1, height goes to a2, and the
		// flag is cleared so later launches skip the measurement.
		if (PrefUtil.getBoolean("a7", true)) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			PrefUtil.putInt("a1", dm.widthPixels);// 获取屏幕分辨率宽度
			PrefUtil.putInt("a2", dm.heightPixels);// 获取屏幕分辨率高度

			PrefUtil.putBoolean("a7", false);
		}
	}

}
