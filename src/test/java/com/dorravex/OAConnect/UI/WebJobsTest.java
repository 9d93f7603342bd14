package com.dorravex.OAConnect.UI;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Fixtures;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.OCR.CaptureActivity;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.testsupport.Screens;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.dorravex.OAConnect.webbrower.TencentWebViewJSManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

import static com.dorravex.OAConnect.testsupport.Screens.click;
import static com.dorravex.OAConnect.testsupport.Screens.open;
import static com.dorravex.OAConnect.testsupport.Screens.text;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WebViewActivity with the login's cookies, and a page asking the app for a QR scan (the decoder fed a picture). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @After
    public void forget() throws Exception {
        Screens.forgetSubscribers(); // the screens a test leaves open
    }

    private static ShadowWebView page(WebViewActivity web) {
        return shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.webview)).getChildAt(0));
    }

    @Test
    public void checkInPageFromTheMeTabOpensWithTheSessionCookie() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0, StandInServers.login(app, "13800000001", "123456").response.code);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        main.findViewById(R.id.rl4).performClick();
        until(() -> text(main.getWindow().getDecorView(), "Demo One") != null);
        main.findViewById(R.id.qian_dao_layout).performClick();
        WebViewActivity web = open(main, WebViewActivity.class);
        String url = web.getIntent().getStringExtra("url");
        assertEquals(url, page(web).getLastLoadedUrl());
        String session = LoginConfigStore.loadLoginConfig().getSessionId();
        assertFalse(session.isEmpty());
        assertTrue(CookieManager.getInstance().getCookie(url).contains("ticketCookie=" + session));
    }

    /** A white picture, with the QR code of text drawn on it unless text is null. */
    private static Uri picture(String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    if (matrix.get(x, y)) bitmap.setPixel(x, y, Color.BLACK);
                }
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static void pickFromAlbum(CaptureActivity capture, Uri picture) {
        click(capture.getWindow().getDecorView(), "相册");
        Intent album = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        shadowOf(capture).receiveResult(album, android.app.Activity.RESULT_OK, new Intent().setData(picture));
    }

    @Test
    public void pageAsksForAScanAndGetsTheDecodedTextButNothingFromAPictureWithoutACode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Fixtures.login("wendy");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", ServerConfig.CHAT_BASE_URL + "/page/1")).setup().get();
        ShadowWebView page = page(web);
        ((TencentWebViewJSManager) page.getJavascriptInterface("oatongJSBridge")).invoke("{\"cmd\":\"sweepQrcode\",\"m\":\"onScan\",\"needResult\":\"1\"}");
        ShadowActivity.IntentForResult scan = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();

        pickFromAlbum(capture, picture(null));
        until(() -> "未发现二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(capture.isFinishing());
        String text = "https://chat.company.example/qr/grp?id=42";
        pickFromAlbum(capture, picture(text));
        until(capture::isFinishing);
        shadowOf(web).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        String prefix = "javascript:znt.fn.onScan('";
        until(() -> String.valueOf(page.getLastLoadedUrl()).startsWith(prefix));
        String url = page.getLastLoadedUrl();
        JsonObject reply = new JsonParser().parse(url.substring(prefix.length(), url.length() - 2)).getAsJsonObject();
        assertEquals(1, reply.get("code").getAsInt());
        assertEquals(text, reply.getAsJsonObject("data").get("resultStr").getAsString());
    }
}
