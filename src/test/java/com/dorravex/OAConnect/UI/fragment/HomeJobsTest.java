/*
 * Robolectric tests for MainActivity's home and services tabs, run against the servers that
 * StandInServers starts once for the class. Before each test, location, storage and phone-state
 * permissions are granted and the industry levels are stored. Each test opens MainActivity and
 * polls with until, because the content loads asynchronously. It then clicks views and reads the
 * intents of the activities started, through the Screens helpers. The first test follows home news
 * from the page to the refresh (offline and online) and then to the full list. The second test
 * follows the services tab from a simulated fix to a map marker's detail panel.
 */
package com.dorravex.OAConnect.UI.fragment;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.LoginActivity;
import com.dorravex.OAConnect.UI.PigNewsListActivity;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.UI.server.map.MainServerMapActivity;
import com.amap.api.maps.model.LatLng;
import com.dorravex.OAConnect.testsupport.Screens;
import com.dorravex.OAConnect.testsupport.StandInServers;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.dorravex.OAConnect.testsupport.Screens.click;
import static com.dorravex.OAConnect.testsupport.Screens.open;
import static com.dorravex.OAConnect.testsupport.Screens.pictured;
import static com.dorravex.OAConnect.testsupport.Screens.started;
import static com.dorravex.OAConnect.testsupport.Screens.text;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (templates and news) and the services tab with its map, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The Robolectric application, fetched anew in setUp for each test and used for system
     * services and string lookups.
     */
    private Application app;

    /**
     * Runs once for the class, so every test shares the same running servers.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    /**
     * Runs after each test, so the next test does not inherit subscribers left by screens that are
     * still open.
     */
    @After
    public void forget() throws Exception {
        Screens.forgetSubscribers(); // the screens a test leaves open
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before MainActivity is built, so its permission checks succeed; the location
        // pair is what the services tab's fix depends on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        UserLabelManager.saveLevels(1, 0); // the industry chosen at first start
    }

    @Test
    public void homeShowsTheIndustrysBlocksAndNewsWhichChangeGoesRoundAndAllNewsOpensTheirPages() throws Exception {
        // Both tests open MainActivity with the same "source" extra, and setup() leaves it
        // resumed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        View page = main.getWindow().getDecorView();
        // Nothing below is read until this first headline appears, since the home blocks fill in
        // only after the server replies.
        until(() -> text(page, "生猪价格小幅回升") != null);
        assertEquals("农信养殖", ((TextView) main.findViewById(R.id.bar_main_business_common_title)).getText().toString());
        assertNotNull(text(page, "春耕备耕进展顺利"));
        assertEquals("农产品批发价格200指数", ((TextView) main.findViewById(R.id.price_index_title)).getText().toString());
        assertNotNull(text(page, "玉米")); // a row of the prices
        assertEquals("东北风3级\t1012hPa", ((TextView) main.findViewById(R.id.weather_wind)).getText().toString());
        // The ad picture loads separately from the text, so it gets its own poll on the pager's
        // first child.
        until(() -> pictured((ImageView) ((ViewPager) main.findViewById(R.id.service_ad_pager)).getChildAt(0))); // the ad's picture
        click(page, "生猪价格小幅回升");
        // started returns the intent that the click sent to WebViewActivity; the URL's "/page/2"
        // ending ties this headline to its page.
        assertTrue(started(main, WebViewActivity.class).getStringExtra("url").endsWith("/page/2"));

        // The live network info is saved here so it can be put back once the offline check is
        // done.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the refresh is refused with the net_error toast and the shown
        // news stay as they were.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.zlw_change_layout).performClick(); // "换一换" offline: refused, the news stay
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertNotNull(text(page, "生猪价格小幅回升"));
        shadowOf(cm).setActiveNetworkInfo(online);
        // The current TextView is kept so the poll below can require the same headline in a
        // different view, which proves the block was redrawn.
        TextView shown = text(page, "生猪价格小幅回升");
        main.findViewById(R.id.zlw_change_layout).performClick(); // after the last page: the first again, the block kept
        // Both conditions are needed: the headline text must be present, and it must sit in a new
        // view rather than the one captured above.
        until(() -> text(page, "生猪价格小幅回升") != null && text(page, "生猪价格小幅回升") != shown);
        assertNotNull(text(page, "资讯"));

        // The "more" layout opens the full news list as a separate activity, which open fetches.
        main.findViewById(R.id.zlw_more_layout).performClick();
        PigNewsListActivity all = open(main, PigNewsListActivity.class);
        // one page: the server goes round after it, so the list ends
        until(() -> ((TextView) all.findViewById(R.id.s2_news_more)).getText().toString().equals(all.getString(R.string.pull_to_load_more_complete)));
        click(all.getWindow().getDecorView(), "春耕备耕进展顺利");
        // The second headline leads to the page ending "/page/1", unlike the first headline's
        // "/page/2".
        assertTrue(started(all, WebViewActivity.class).getStringExtra("url").endsWith("/page/1"));
    }

    @Test
    public void servicesTabOpensAFunctionsMapWithNearbyPointsAndAPointsDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        // Switches to the services tab; one second of main-looper time lets the work posted by the
        // switch run before the location fix is simulated.
        main.findViewById(R.id.rl5).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A GPS fix at latitude 34.76, longitude 113.66, stamped with the current time and handed
        // to the shadow location manager's listeners.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.76);
        here.setLongitude(113.66);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        View page = main.getWindow().getDecorView();
        // The function entries appear only after the fix and the server reply, so they are polled
        // for.
        until(() -> text(page, "兽药饲料") != null);
        assertNotNull(text(page, "郑州兽药店")); // a shop near the fix
        click(page, "我的服务点"); // needs a login: refused, the login screen opens
        // started fails unless LoginActivity was the next activity started, which proves the
        // refusal.
        started(main, LoginActivity.class);

        click(page, "兽药饲料");
        // The map screen's title repeats the name of the clicked function entry.
        MainServerMapActivity map = open(main, MainServerMapActivity.class);
        assertEquals("兽药饲料", ((TextView) map.findViewById(R.id.bar_main_znt_server_common_title)).getText().toString());
        until(() -> map.markerBitmaps[0] != null); // the point in view (Beijing, the map's start) is drawn
        // Projects the point at 39.90, 116.40 to screen pixels, so the touch lands where its
        // marker is drawn.
        Point at = map.aMap.getProjection().toScreenLocation(new LatLng(39.90, 116.40));
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at the same spot, 4 pixels above the projected point, make
        // a tap on the map view.
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y - 4, 0));
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y - 4, 0));
        // The bottom panel turns visible only once the tapped point's detail is shown, and its
        // title names that point.
        until(() -> map.findViewById(R.id.server_bottom).getVisibility() == View.VISIBLE);
        assertEquals("北京农资站", ((TextView) map.findViewById(R.id.rl3_title)).getText().toString());
    }
}
