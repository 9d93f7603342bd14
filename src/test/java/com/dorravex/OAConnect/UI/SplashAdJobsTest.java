package com.dorravex.OAConnect.UI;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.chatroom.AdvertisementDao;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.label.IndustryLabel2Activity;
import com.dorravex.OAConnect.UI.label.IndustryLabelActivity;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.testsupport.StandInServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.dorravex.OAConnect.testsupport.Screens.open;
import static com.dorravex.OAConnect.testsupport.Screens.started;
import static com.dorravex.OAConnect.testsupport.Screens.throughGuide;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server's splash ad (010002, seed "splashAds" for 种植/粮食): cached by the main screen, shown by a logged-in user's next starts. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    /** A start through the launcher icon, once its ad (and so its skip button) shows. */
    static SplashActivity adShown(Intent launch) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        until(() -> splash.findViewById(R.id.iv_splash_ad_jump).isShown());
        assertFalse(splash.isFinishing());
        return splash;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's mode: BitmapFactory.decodeFile reads the file natively
    public void adCachedByTheMainScreenShowsOnLaterStartsUntilCountdownSkipOrTap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StandInServers.login(app, "13800000003", "123456"); // the splash reads the cached ad's version from the user's settings
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        until(first::isFinishing); // no ad yet: the default splash, then the label choice
        IndustryLabelActivity labels = open(first, IndustryLabelActivity.class);
        until(() -> labels.submitButton.getVisibility() == View.VISIBLE);
        StartTest.pick(labels, "种植");
        labels.submitButton.performClick();
        IndustryLabel2Activity kinds = open(labels, IndustryLabel2Activity.class);
        StartTest.pick(kinds, "粮食");
        kinds.findViewById(R.id.button_submit).performClick(); // sent to the server (003010), then the guide pages
        until(kinds::isFinishing);
        open(throughGuide(open(kinds, GuidePageActivity.class)), MainActivity.class); // its start asks for the label's ads and caches them
        until(() -> AdvertisementDao.getInstance().queryCurrent(System.currentTimeMillis(), 2, 21) != null);

        SplashActivity second = adShown(launch);
        until(second::isFinishing); // the 3 s countdown ran out
        assertEquals("home", started(second, MainActivity.class).getStringExtra("source"));

        SplashActivity third = adShown(launch);
        third.findViewById(R.id.iv_splash_ad_jump).performClick();
        assertTrue(third.isFinishing());
        assertEquals("home", started(third, MainActivity.class).getStringExtra("source"));

        SplashActivity fourth = adShown(launch);
        fourth.findViewById(R.id.rl_splash_ad).performClick(); // the ad itself: main, with the ad's page on top
        assertTrue(fourth.isFinishing());
        WebViewActivity page = open(fourth, WebViewActivity.class); // the latest start first
        started(fourth, MainActivity.class);
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webview)).getChildAt(0);
        assertEquals(ServerConfig.CHAT_BASE_URL + "/page/s2", shadowOf(web).getLastLoadedUrl());
    }
}
