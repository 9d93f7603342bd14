/*
 * Robolectric tests of the map screens that the web page bridge opens, and of the native
 * ultrasound guide opened from the home grid. page() logs in a fixture user, builds a
 * WebViewActivity, sends a JSON command to the "oatongJSBridge" interface, and idles the main
 * looper, so that Screens.open can pick up the map activity the command started. tap() turns a
 * pixel into a down/up touch pair and lets the double-tap window pass. StandInServers start once
 * for the class, setUp grants permissions before each test, and forget clears subscribers
 * afterwards.
 */
package com.dorravex.OAConnect.UI.map;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Fixtures;
import com.dorravex.OAConnect.Manager.bll.label.NetLabelManager;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.UI.other.B_UltrasoundGuideActivity;
import com.dorravex.OAConnect.testsupport.Screens;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.dorravex.OAConnect.webbrower.TencentWebViewJSManager;

import org.junit.After;
import org.junit.Before;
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
import static com.dorravex.OAConnect.testsupport.Screens.started;
import static com.dorravex.OAConnect.testsupport.Screens.text;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page bridge's maps (measuring a field, the trade map) and the native B-ultrasound service's guide. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void forget() throws Exception {
        Screens.forgetSubscribers();
    }

    /** A logged-in web page sends the bridge a request, as its script would. */
    private WebViewActivity page(String request) {
        // Logging in before the activity is built means the page and its bridge already see a
        // logged-in user.
        Fixtures.login("wendy");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", ServerConfig.CHAT_BASE_URL + "/page/1")).setup().get();
        // The JavaScript interface is registered on the first child of the webview container, so
        // it is looked up there rather than on the container.
        WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.webview)).getChildAt(0);
        ((TencentWebViewJSManager) shadowOf(view).getJavascriptInterface("oatongJSBridge")).invoke(request);
        // Idling runs the work the command posted to the main thread, so the started activity can
        // be found by the caller.
        ShadowLooper.idleMainLooper();
        return web;
    }

    /** A finger tap at a pixel of the map, confirmed once the double-tap time has passed. */
    private static void tap(View map, double x, double y) {
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (float) x, (float) y, 0));
        // Advancing 400 ms of looper time lets the gesture detector confirm a single tap, so the
        // next call's tap is not read as the second half of a double tap.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    @Test
    public void measuringAFieldShowsTheAreaFromThreePointsOnWithUndoClearAndTheCurrentPosition() throws Exception {
        MapGeoAreaActivity area = open(page("{\"cmd\":\"measureArea\",\"m\":\"onArea\"}"), MapGeoAreaActivity.class);
        View map = area.findViewById(R.id.map);
        // The taps below use the map's width and height, so the test waits until layout has given
        // it a size.
        until(() -> map.getWidth() > 0);
        TextView shown = (TextView) area.findViewById(R.id.s2_geo_area_text);
        String tip = area.getString(R.string.s2_geo_area_tip);
        // the map's corners: a triangle on the top and right edges, then the whole view (spherical area R²·Δλ·(sin φN − sin φS))
        LatLngBounds seen = area.aMap.getProjection().getVisibleRegion().latLngBounds;
        // rect is the visible region's spherical area with r = 6378137 m. Taps at (0,0), (w,0) and
        // (w,h) form a triangle that is half of that region, hence rect / 2. The third format
        // argument is the area divided by 666.6667.
        double r = 6378137.0, rect = r * r * Math.toRadians(seen.northeast.longitude - seen.southwest.longitude)
                * (Math.sin(Math.toRadians(seen.northeast.latitude)) - Math.sin(Math.toRadians(seen.southwest.latitude)));
        String triangle = area.getString(R.string.s2_geo_area_result, 3, rect / 2, rect / 2 / 666.6667);

        tap(map, 0, 0);
        tap(map, map.getWidth(), 0);
        assertEquals(tip, shown.getText().toString()); // two points make no area
        // With two points and no location fix, the here button only shows the no-location toast
        // and leaves the tip text unchanged.
        area.findViewById(R.id.s2_geo_area_here).performClick(); // no fix yet
        assertEquals(area.getString(R.string.s2_geo_area_no_location), ShadowToast.getTextOfLatestToast());
        assertEquals(tip, shown.getText().toString());
        tap(map, map.getWidth(), map.getHeight());
        assertEquals(triangle, shown.getText().toString());
        tap(map, 0, map.getHeight());
        // The fourth corner closes the full rectangle, so the text shows 4 points and the whole
        // rect.
        assertEquals(area.getString(R.string.s2_geo_area_result, 4, rect, rect / 666.6667), shown.getText().toString());
        area.findViewById(R.id.s2_geo_area_undo).performClick();
        assertEquals(triangle, shown.getText().toString());
        // A second undo leaves two points, which is below the three needed for an area, so the tip
        // returns.
        area.findViewById(R.id.s2_geo_area_undo).performClick();
        assertEquals(tip, shown.getText().toString());

        // South latitude with east longitude is the bottom-right corner, so adding the position to
        // the remaining points (0,0) and (w,0) rebuilds the earlier triangle.
        Location fix = new Location(LocationManager.GPS_PROVIDER); // standing at the bottom-right corner
        fix.setLatitude(seen.southwest.latitude);
        fix.setLongitude(seen.northeast.longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // myLocation is set only after the simulated fix reaches the activity, so the test waits
        // for it before pressing here.
        until(() -> area.myLocation != null);
        area.findViewById(R.id.s2_geo_area_here).performClick();
        assertEquals(triangle, shown.getText().toString());
        area.findViewById(R.id.s2_geo_area_clear).performClick();
        assertEquals(tip, shown.getText().toString());
    }

    @Test
    public void tradeMapPlacesTheGoodsShowsTheirRowsOpensAGoodsPageAndSearchesByName() throws Exception {
        // The first goods has a kvList and no url, and the second has a url, so the two row clicks
        // below test the two behaviours.
        WebViewActivity web = page("{\"cmd\":\"openZjsWin\",\"m\":\"onTrade\",\"title\":\"生猪竞价\",\"units\":\"公斤\",\"goodsList\":["
                + "{\"goodsName\":\"三元猪\",\"weight\":\"120\",\"authSign\":\"1\",\"manuName\":\"牧原\",\"areaName\":\"郑州\","
                + "\"kvList\":[{\"k\":\"元\",\"v\":\"16\"},{\"k\":\"头\",\"v\":\"30\"}],\"lat\":34.7,\"lng\":113.6},"
                + "{\"goodsName\":\"土猪\",\"weight\":\"90\",\"authSign\":\"2\",\"manuName\":\"双汇\",\"areaName\":\"漯河\",\"lat\":33.6,\"lng\":114.0,"
                + "\"url\":\"" + ServerConfig.CHAT_BASE_URL + "/page/2\"}]}");
        PigMapTradeActivity trade = open(web, PigMapTradeActivity.class);
        View screen = trade.getWindow().getDecorView();
        ListView goods = (ListView) trade.findViewById(R.id.s2_pig_goods_list);
        until(() -> text(goods, "郑州") != null); // one row fits at a time
        // Each kvList entry shows as its v followed by its k, so {"k":"元","v":"16"} becomes 16元.
        for (String shown : new String[]{"生猪竞价", "三元猪", "120", "牧原", "郑州", "16元", "30头"}) {
            assertTrue(shown, text(screen, shown) != null);
        }
        assertEquals(new LatLng(34.7, 113.6), trade.aMap.getCameraPosition().target); // the map shows the first goods
        goods.performItemClick(goods.getChildAt(0), 0, 0); // no page of its own: the map only goes to it
        // A goods without a url only zooms the camera to 14, and no activity is started.
        assertEquals(14f, trade.aMap.getCameraPosition().zoom, 0);
        assertNull(shadowOf(trade).getNextStartedActivity());

        EditText search = (EditText) trade.findViewById(R.id.s2_pig_search_edit);
        // A search with no matching name keeps the result list hidden.
        search.setText("羊"); // nothing by that name
        assertEquals(View.GONE, trade.findViewById(R.id.s2_pig_search_list).getVisibility());
        search.setText("土");
        ListView found = (ListView) trade.findViewById(R.id.s2_pig_search_list);
        // The search row joins 约, the goods weight and the command's units, so a weight of 90
        // shows as 约90公斤.
        until(() -> text(found, "约90公斤") != null);
        click(found, "土猪");
        assertEquals(View.GONE, found.getVisibility());
        // Picking a search result hides the list, narrows the goods list to that single goods, and
        // moves the camera to its coordinates.
        assertEquals(1, goods.getAdapter().getCount());
        until(() -> text(goods, "三元猪") == null && text(goods, "漯河") != null && text(goods, "双汇") != null);
        assertEquals(new LatLng(33.6, 114.0), trade.aMap.getCameraPosition().target);
        goods.performItemClick(goods.getChildAt(0), 0, 0);
        // This goods has a url, so clicking its row opens a WebViewActivity with that url.
        assertEquals(ServerConfig.CHAT_BASE_URL + "/page/2", started(trade, WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void ultrasoundServiceTileOpensItsGuideWhichShowsTheStepsAndGoesBack() throws Exception {
        UserLabelManager.saveLevels(1, 11); // pig farming: its home page offers the native "B超指导" service
        // This first start only lets the industries be fetched, and its activity is not kept.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup();
        until(() -> NetLabelManager.findLabelModel("11", 2) != null); // the first start fetched the industries (003009)
        StandInServers.login(app, "13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        until(() -> text(main.getWindow().getDecorView(), "B超指导") != null);
        View cell = text(main.getWindow().getDecorView(), "B超指导");
        while (!(cell.getParent() instanceof GridView)) cell = (View) cell.getParent();
        ((GridView) cell.getParent()).performItemClick(cell, 0, 0);
        B_UltrasoundGuideActivity guide = open(main, B_UltrasoundGuideActivity.class);

        View steps = text(guide.getWindow().getDecorView(), guide.getString(R.string.s2_b_ultrasound_guide));
        // The guide's text must sit directly inside a ScrollView, so that the steps can scroll.
        assertTrue(steps != null && steps.getParent() instanceof android.widget.ScrollView);
        guide.findViewById(R.id.bar_left).performClick();
        // The bar's back button finishes the guide.
        assertTrue(guide.isFinishing());
    }
}
