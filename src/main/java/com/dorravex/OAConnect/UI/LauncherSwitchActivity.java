/*
 * Splash screen that shows the app icon, name and slogan, may show a cached advertisement for the
 * user's level pair, and then routes to another screen based on launch extras. initAdView picks
 * level1 and level2, from the extras when i1 is 5 and otherwise from the stored user label, and
 * sizes the ad area. loadAd then either downloads the chosen ad and starts a countdown, or falls
 * back to the default splash image. The countdown thread and the main-thread handler share the
 * volatile countdown field. The skip button and ad clicks set countdown to -1 so the countdown no
 * longer routes. startNextScreen routes on the i1 extra after a delay, while tapping an ad with a
 * link opens the main screen and a web view instead.
 */
package com.dorravex.OAConnect.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.business.ChatConnectionManager;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.chatroom.AdvertisementDao;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.AdvertisementModel;
import com.dorravex.OAConnect.Model.System_Config_Model;
import com.dorravex.OAConnect.Model.eventbus.domain.MainActivityEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.Util.AdCacheUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.DeviceUtil;
import com.dorravex.OAConnect.Util.QrCodeHelper;
import com.dorravex.OAConnect.thirdparty.glide.ImageLoadCallback;
import com.dorravex.System.System_ConfigManager;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

/**
 * 类说明：启动页，进入应用默认页面
 */

public class LauncherSwitchActivity extends BaseActivity {
    private ImageView icon;
    private TextView appNameView;
    private TextView sloganView;

    /**
     * Stays empty when no ad is chosen, and loadAd then skips the download.
     */
    private String adImagePath = "";//广告图片的url地址
    private String adLinkUrl;//广告的连接地址
    /**
     * The level pair selects the ad set and prefixes the cache keys as concatenated text; level1 1
     * and level2 23 give keys such as "123adID".
     */
    private int level1, level2;
    /**
     * Seconds left while positive; 0 means time to route; -1 means the user already left through
     * skip or an ad click. It is volatile because the countdown thread writes it and the main
     * thread reads it.
     */
    private volatile int countdown;
    /**
     * Id of the ad last shown for this level pair, or -1 when none is cached.
     */
    private int adId = -1;
    private RelativeLayout adLayout;
    private ImageView skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        icon = (ImageView) findViewById(R.id.icon);
        icon.setImageResource(QrCodeHelper.getImageIconResId(mContext));

        appNameView = (TextView) findViewById(R.id.appName);
        appNameView.setText(R.string.app_name);

        sloganView = (TextView) findViewById(R.id.slogen);
        sloganView.setText(R.string.app_slogen);

        // initAdView must run first, because loadAd reads the level1 and level2 values it sets.
        initAdView();
        loadAd();
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("source", "home");
        startActivity(intent);
    }

    /**
     * The i2 extra carries the account id handed to the main screen; a logged-out user is sent to
     * login instead.
     */
    private void openPublicChat() {
        if (isLogin()) {
            AppLog.info(initTag() + "------toPublicChat---" + getIntent().getStringExtra("i2"));
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("source", "PublicChat");
            intent.putExtra("accountId", getIntent().getStringExtra("i2"));
            startActivity(intent);
        } else {
            openLogin();
        }
    }

    /**
     * i4 defaults to 1, meaning login is required, and 0 skips the check. Any other value, such as
     * 2, fails both tests and opens login.
     */
    private void openWebUrl() {
        int isLogin = 1;
        if (getIntent().hasExtra("i4"))
            isLogin = getIntent().getIntExtra("i4", 1);
        if ((isLogin == 1 && isLogin()) || isLogin == 0) {
            String url = getIntent().getStringExtra("i3");
            // A missing or empty i3 url falls back to the plain main screen.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("source", "webview");
                intent.putExtra("url", url);
                startActivity(intent);
            } else {
                openMain();
            }
        } else {
            openLogin();
        }
    }

    private void openLauncherLevel() {
        // This local shadows the field. It switches levels when offline, or when a stored label
        // exists with the same level1. Otherwise the main screen opens with the stored levels.
        int level1 = getIntent().getIntExtra("i2", 0);
        if ((UserLabelManager.loadUserLabel() != null && level1 == UserLabelManager.loadUserLabel().getLevel1() && DeviceUtil.isNetworkAvailable()) || !DeviceUtil.isNetworkAvailable()) {
            int level2 = getIntent().getIntExtra("i3", 0);
            // Saves the levels from the extras, then posts the event before the main screen opens
            // with source "launcher".
            UserLabelManager.saveLevels(level1, level2);
            EventBus.getDefault().post(new MainActivityEvent(new Date(), 2, MainActivityEvent.MainActivityEventType.ServerIsNullFragment, null));
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("source", "launcher");
            startActivity(intent);
        } else {
            openMain();
        }
    }

    /**
     * Follows the same i4 login rule as openWebUrl, but opens the main screen with source "B".
     */
    private void openMainDirect() {
        int isLogin = 1;
        if (getIntent().hasExtra("i4"))
            isLogin = getIntent().getIntExtra("i4", 1);
        if ((isLogin == 1 && isLogin()) || isLogin == 0) {
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("source", "B");
            startActivity(intent);
        } else {
            openLogin();
        }
    }

    private void openLogin() {
        openLoginWithInfo("noLogin");
    }

    /**
     * Only i1 varies; i2 and i3 are fixed so the login screen can tell it was opened from the
     * launcher.
     */
    private void openLoginWithInfo(String info1) {
        Intent intent = new Intent();
        intent.setClass(mContext, LoginActivity.class);
        intent.putExtra("i1", info1);
        intent.putExtra("i2", "noLoginPublic");
        intent.putExtra("i3", "launcher");
        startActivity(intent);
    }

    private void initAdView() {
        adLayout = (RelativeLayout) findViewById(R.id.rl_splash_ad);
        adLayout.setBackgroundResource(QrCodeHelper.getSplashImageResId(mContext));
        skipButton = (ImageView) findViewById(R.id.iv_splash_ad_jump);
        // i1 of 5 is the launch that startNextScreen routes to openLauncherLevel, so the ad is
        // chosen for the requested levels rather than the stored ones.
        if (getIntent().getIntExtra("i1", 0) == 5) {
            level1 = getIntent().getIntExtra("i2", 0);
            level2 = getIntent().getIntExtra("i3", 0);
        } else {
            if (UserLabelManager.loadUserLabel() != null) {
                level1 = UserLabelManager.loadUserLabel().getLevel1();
                level2 = UserLabelManager.loadUserLabel().getLevel2();
            }
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        // Ad size is cached per level pair, defaulting to 640 by 880. The height is scaled to the
        // screen width: a 1080 pixel width gives 1080 * 880 / 640 = 1485. Multiplying before
        // dividing keeps integer precision.
        int adWidth = AdCacheUtil.getInt("" + level1 + level2 + "adwidth", 640);
        int adHeight = AdCacheUtil.getInt("" + level1 + level2 + "adheight", 880);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width * adHeight / adWidth);

        adLayout.setLayoutParams(params);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same lock as the countdown thread's decrement, so that thread cannot
                // overwrite -1. The thread's loop then ends, and the handler never routes a second
                // time.
                synchronized (LauncherSwitchActivity.this) {
                    countdown = -1;
                }
                startNextScreen();
            }
        });
    }

    /**
     * Starts a download and ignores its result; the callback does nothing.
     */
    private void loadAdImage(String adUrl) {
        com.dorravex.OAConnect.Util.image.ImageLoader.downloadImage(mContext, adUrl, new ImageLoadCallback<String>() {
            @Override
            public void onLoaded(String adImageLocalPath) {
            }
        });
    }

    //倒计时开线程
    private void startCountdown() {
        // Decrements under the lock, sleeps a second, and signals the handler once countdown hits
        // zero. A countdown of 3 goes to 2, 1 and 0, so the message is sent about three seconds in
        // and the loop exits.
        new Thread() {
            @Override
            public void run() {
                while (countdown > 0) {
                    synchronized (LauncherSwitchActivity.this) {
                        if (countdown > 0) countdown--;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (countdown == 0 ) {
                        countdownHandler.sendEmptyMessage(0);
                    }
                }
            }
        }.start();
    }

    /**
     * Runs on the main looper, so routing and view changes happen on the UI thread. Rechecking for
     * 0 drops a queued message after a skip has set -1.
     */
    private Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (countdown == 0) {
                startNextScreen();
            }
        }
    };

    //加载广告图片
    private void loadAd() {
        List<AdvertisementModel> list;
        long adStartTime = 0;
        long adEndTime = 0;
        String isEnable = "";
        list = AdvertisementDao.getInstance().queryCurrent(System.currentTimeMillis(), level1, level2);
        // The id last shown for this level pair drives the rotation below.
        adId = AdCacheUtil.getInt("" + level1 + level2 + "adID", -1);
        if (list != null && list.size() > 0) {
            AppLog.info("ad------------------size:" + list.size());
            // Rotation picks the first entry whose id exceeds the last shown id, otherwise wraps
            // to entry 0. With ids 4, 7 and 9 and a last id of 7, it picks 9; with a last id of 9,
            // it falls back to 4. The fields are written on every pass, so at the break they hold
            // the chosen entry.
            for (int i = 0; i < list.size(); i++) {
                adImagePath = list.get(i).getAdImagePath();
                adLinkUrl = list.get(i).getAdLinkUrl();
                adStartTime = list.get(i).getAdStartTime();
                adEndTime = list.get(i).getAdEndTime();
                countdown = list.get(i).getAdShowTime();
                isEnable = list.get(i).getIsEnable();
                int newAdId = list.get(i).getId();
                if (newAdId > adId) {
                    adId = newAdId;
                    break;
                } else {
                    if (i == list.size() - 1) {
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
        }
        System_Config_Model model = null;
        String adVersion = "";
        // The config value is keyed by the same level pair; a missing model leaves adVersion
        // empty, which disables the ad.
        model = System_ConfigManager.getInstance().getModel("" + level1 + level2);
        if (model != null) {
            adVersion = model.getSystem_Value();
        }
        // Every condition must hold. With an empty list, countdown keeps its initial 0 and
        // isEnable stays empty, so this fails and the default page is shown.
        if (!TextUtils.isEmpty(adVersion) && !"0".equals("" + adStartTime) && !"0".equals("" + adEndTime) && countdown > 0 && isEnable.equals("1")) {
            if (!TextUtils.isEmpty(adImagePath)) {
                com.dorravex.OAConnect.Util.image.ImageLoader.downloadImage(mContext, adImagePath, new ImageLoadCallback<String>() {
                    @Override
                    public void onLoaded(String adImageLocalPath) {
                        if (!TextUtils.isEmpty(adImageLocalPath)) {
                            // The id is cached only after a successful download, so the rotation
                            // advances only past ads that were actually shown.
                            AdCacheUtil.putInt("" + level1 + level2 + "adID", adId);

                            Bitmap bm = BitmapFactory.decodeFile(adImageLocalPath);
                            adLayout.setBackgroundDrawable(new BitmapDrawable(bm));
                            // The skip button appears only once an ad image is displayed.
                            skipButton.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(adLinkUrl)) {
                                adLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        synchronized (LauncherSwitchActivity.this) {
                                            // Stops the countdown before leaving, so the handler
                                            // cannot also route.
                                            countdown = -1;
                                        }

                                        // The main screen starts first and the web view on top of
                                        // it, so Back from the web view lands on the main screen.
                                        Intent intentMain = new Intent();
                                        intentMain.setClass(mContext, MainActivity.class);
                                        intentMain.putExtra("source", "home");
                                        startActivity(intentMain);

                                        Intent intent = new Intent(mContext, WebViewActivity.class);
                                        intent.putExtra("url", adLinkUrl);
                                        intent.putExtra("from", 8);
                                        // The origin extras are added only for a logged-in user.
                                        if(isLogin()) {
                                            intent.putExtra("originId", LoginConfigStore.loadLoginConfig().getArchiveId());
                                            intent.putExtra("originName", LoginConfigStore.loadLoginConfig().getNickname());
                                            intent.putExtra("originImg", LoginConfigStore.loadLoginConfig().getUserLogoPath());
                                        }
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }
                            // The countdown starts only after the image is on screen.
                            startCountdown();
                        } else {
                            // A failed download shows the default splash, routes after the delay,
                            // and starts the download again.
                            showAdThenStart();
                            loadAdImage(adImagePath);
                        }
                    }
                });
            } else {
                showAdThenStart();
            }
        } else {
            //显示默认页面
            showAdThenStart();
        }
    }

    //显示广告页后进入对应的页面
    private void startNextScreen() {
        // Half-second delay before routing. finish() runs for every route.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Starts the chat connection for logged-in users before any target screen opens.
                if (isLogin()) {
                    //建立IM连接
                    ChatConnectionManager.getInstance().connect();
                }
                //根据拉起属性到对应页面
                int scType = getIntent().getIntExtra("i1", -1);
                // i1 mapping: 1 opens public chat, 2 a web url, 5 the launcher level, and 6 the
                // main screen directly; a missing i1 (-1) or any other value opens the main
                // screen.
                switch (scType) {
                    case 1:
                        openPublicChat();

                        break;
                    case 2:
                        openWebUrl();
                        break;
                    case 5:
                        openLauncherLevel();
                        break;
                    case 6:
                        openMainDirect();
                        break;
                    default:
                        openMain();
                        break;
                }
                finish();
            }
        }, 500);
    }

    //显示默认页并进入对应的页面
    private void showAdThenStart() {
       /*
		 *设置 广告显示的背景图片
		 */
        adLayout.setBackgroundResource(QrCodeHelper.getSplashImageResId(mContext));
        // Together with startNextScreen's own half-second delay, the default page shows for about
        // 1.5 seconds.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                startNextScreen();
            }
        }, 1000);
    }
}
