/*
 * Opens WebViewActivity on a page URL, takes the bridge object it registers on its WebView, and
 * calls invoke with JSON commands as a page would. reply polls the shadow WebView's last loaded
 * URL until the bridge has called the named page function, then parses the JSON argument of that
 * call. Each test checks the code and payload of that answer.
 */
package com.dorravex.OAConnect.webbrower;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls from a page to the oatongJSBridge that WebViewActivity adds, answered on znt.fn.<m>. */
@RunWith(RobolectricTestRunner.class)
public class WebViewBridgeTest {

    private Application app;
    private ShadowWebView page;
    private TencentWebViewJSManager bridge;

    @Before
    public void openPage() {
        app = RuntimeEnvironment.getApplication();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", "https://chat.company.example/h5/page.html")).setup().get();
        // The WebView is the first child of the R.id.webview container, not the container itself.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.webview)).getChildAt(0);
        page = shadowOf(webView);
        // The object registered under the name the page calls, cast to the class whose invoke the
        // tests use.
        bridge = (TencentWebViewJSManager) page.getJavascriptInterface("oatongJSBridge");
    }

    /** The JSON the page's callback gets, once the bridge has loaded javascript:znt.fn.<fn>('...'). */
    private JsonObject reply(String fn) throws InterruptedException {
        String prefix = "javascript:znt.fn." + fn + "('";
        // At most 100 rounds of draining the main looper and sleeping 50 ms, about 5 s, since the
        // answer may come from another thread; String.valueOf turns a null URL into "null" so the
        // check cannot throw before anything is loaded.
        for (int i = 0; i < 100 && !String.valueOf(page.getLastLoadedUrl()).startsWith(prefix); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String url = page.getLastLoadedUrl();
        assertTrue(url, url.startsWith(prefix));
        // Drops the prefix and the last two characters, the closing quote and bracket, leaving the
        // JSON; javascript:znt.fn.onLoc('{"code":1}') gives {"code":1}.
        return new JsonParser().parse(url.substring(prefix.length(), url.length() - 2)).getAsJsonObject();
    }

    @Test
    public void getLocationAnswersWithTheFix() throws Exception {
        // Both permissions are granted so the location request is not refused before a fix can
        // arrive.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        bridge.invoke("{\"cmd\":\"getLocation\",\"m\":\"onLoc\"}");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated after invoke, so the bridge has already asked for updates and
        // receives this one.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);

        JsonObject json = reply("onLoc");
        // code 1 with a data object marks success; the coordinates come back as strings equal to
        // the doubles set above.
        assertEquals(1, json.get("code").getAsInt());
        JsonObject data = json.getAsJsonObject("data");
        assertEquals("39.9", data.get("lat").getAsString());
        assertEquals("116.4", data.get("lng").getAsString());
        // Robolectric's Geocoder finds no address: the page gets the fix without one
        assertFalse(data.has("address"));
    }

    @Test
    public void commandsNeedingALoginAnswerMinus100WithoutOne() throws Exception {
        // No login was saved in this test, so chooseImage answers with code 0 and errorCode -100
        // under error instead of data.
        bridge.invoke("{\"cmd\":\"chooseImage\",\"m\":\"onPick\",\"sizeType\":\"1\"}");
        JsonObject json = reply("onPick");
        assertEquals(0, json.get("code").getAsInt());
        assertEquals("-100", json.getAsJsonObject("error").get("errorCode").getAsString());
    }
}
