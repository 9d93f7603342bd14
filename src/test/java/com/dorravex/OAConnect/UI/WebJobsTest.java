package com.dorravex.OAConnect.UI;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Model.SharePublicAccountModel;
import com.dorravex.OAConnect.UI.IM.ChatActivity;
import com.dorravex.OAConnect.UI.IM.PublicChatActivity;
import com.dorravex.OAConnect.UI.article.ArticleReviewDetailsActivity;
import com.dorravex.OAConnect.im.ChatConnection;
import com.dorravex.OAConnect.UI.IM.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccount_Account_Info;
import com.dorravex.OAConnect.UI.circle.ChooseCircleActivity;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.map.MapGeoAreaActivity;
import com.dorravex.OAConnect.UI.map.MapNavigationLocationActivity;
import com.dorravex.OAConnect.UI.map.PigMapTradeActivity;
import com.dorravex.OAConnect.UI.me.UserPerfectInfoActivity;
import com.dorravex.OAConnect.testsupport.Menus;
import org.robolectric.shadows.ShadowDialog;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

import static com.dorravex.OAConnect.testsupport.Screens.click;
import static com.dorravex.OAConnect.testsupport.Screens.open;
import static com.dorravex.OAConnect.testsupport.Screens.started;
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

    /**
     * Starts the servers once, before the first test; every test of the class then talks to the
     * same running servers.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @After
    public void forget() throws Exception {
        Screens.forgetSubscribers(); // the screens a test leaves open
    }

    private static ShadowWebView page(WebViewActivity web) {
        // The activity's webview container holds the actual WebView as its first child. Its shadow
        // exposes the last loaded URL and the registered JavaScript interfaces.
        return shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.webview)).getChildAt(0));
    }

    @Test
    public void checkInPageFromTheMeTabOpensWithTheSessionCookie() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0, StandInServers.login(app, "13800000001", "123456").response.code);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        main.findViewById(R.id.rl4).performClick();
        // The test waits until the Me tab has shown the logged-in user's name before tapping
        // check-in.
        until(() -> text(main.getWindow().getDecorView(), "Demo One") != null);
        main.findViewById(R.id.qian_dao_layout).performClick();
        WebViewActivity web = open(main, WebViewActivity.class);
        String url = web.getIntent().getStringExtra("url");
        // The page must load exactly the url passed in its intent.
        assertEquals(url, page(web).getLastLoadedUrl());
        String session = LoginConfigStore.loadLoginConfig().getSessionId();
        assertFalse(session.isEmpty());
        // The session is checked non-empty first, so that contains cannot pass on a bare
        // ticketCookie= with no value.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("ticketCookie=" + session));
    }

    /** A white picture, with the QR code of text drawn on it unless text is null. */
    private static Uri picture(String text) throws Exception {
        // A 400×400 bitmap is erased to white. The QR matrix is requested at the same size, so
        // each matrix cell maps to one pixel, and only the set cells are painted black.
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
        // The picture is written as a PNG to a temporary file so the scanner can read it through a
        // file URI. PNG is lossless, so the quality argument has no effect.
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static void pickFromAlbum(CaptureActivity capture, Uri picture) {
        // Tapping the album entry must start an ACTION_GET_CONTENT request for a result. The test
        // answers it directly with RESULT_OK and the picture's URI, as a gallery app would.
        click(capture.getWindow().getDecorView(), "相册");
        Intent album = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        shadowOf(capture).receiveResult(album, android.app.Activity.RESULT_OK, new Intent().setData(picture));
    }

    @Test
    public void pageAsksForAScanAndGetsTheDecodedTextButNothingFromAPictureWithoutACode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before the page asks for a scan, so any check the scan or
        // album path makes for them succeeds.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Fixtures.login("wendy");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", ServerConfig.CHAT_BASE_URL + "/page/1")).setup().get();
        ShadowWebView page = page(web);
        ((TencentWebViewJSManager) page.getJavascriptInterface("oatongJSBridge")).invoke("{\"cmd\":\"sweepQrcode\",\"m\":\"onScan\",\"needResult\":\"1\"}");
        // The sweepQrcode command with needResult 1 must start CaptureActivity for a result. The
        // request is kept so the scanner's result can be handed back with it later.
        ShadowActivity.IntentForResult scan = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();

        // A blank picture comes first: the scanner reports no code with a toast and stays open for
        // another try.
        pickFromAlbum(capture, picture(null));
        until(() -> "未发现二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(capture.isFinishing());
        String text = "https://chat.company.example/qr/grp?id=42";
        pickFromAlbum(capture, picture(text));
        until(capture::isFinishing);
        // Relays the scanner's result code and data to the web activity as the system would, under
        // the same request intent.
        shadowOf(web).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        String prefix = "javascript:znt.fn.onScan('";
        // The answer arrives as a javascript: URL that calls the page's callback named by m, here
        // onScan, with a quoted JSON argument.
        until(() -> String.valueOf(page.getLastLoadedUrl()).startsWith(prefix));
        String url = page.getLastLoadedUrl();
        // The prefix and the last two characters, the closing quote and parenthesis, are cut off.
        // For example, javascript:znt.fn.onScan('{...}') leaves {...}.
        JsonObject reply = new JsonParser().parse(url.substring(prefix.length(), url.length() - 2)).getAsJsonObject();
        // Code 1 marks a successful scan, and data.resultStr must carry the encoded text
        // unchanged.
        assertEquals(1, reply.get("code").getAsInt());
        assertEquals(text, reply.getAsJsonObject("data").get("resultStr").getAsString());
    }

    /**
     * Builds a fresh activity on the demo page /page/1 at each call, with no login step of its
     * own.
     */
    private static WebViewActivity newsPage() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", ServerConfig.CHAT_BASE_URL + "/page/1")).setup().get();
    }

    /** The next screen the given one starts, once it has (the page is read in the background first). */
    private static Intent next(android.app.Activity from, Class<?> expected) throws Exception {
        // A one-slot array lets the lambda keep the first explicit intent across polling rounds.
        // Intents without a component are drained and dropped, and once an explicit one is kept,
        // no further intents are consumed.
        Intent[] got = new Intent[1];
        until(() -> {
            for (Intent i; got[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null) got[0] = i;
            }
            return got[0] != null;
        });
        assertEquals(expected.getName(), got[0].getComponent().getClassName());
        return got[0];
    }

    /** Taps the title bar's share button and the named entry of the menu it shows. */
    private static void menu(WebViewActivity web, String entry) {
        // bar_right shows the share menu as a dialog. The entry is tapped by its visible text
        // inside the newest dialog's window.
        web.findViewById(R.id.bar_right).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry);
    }

    @Test
    public void pageMenuSendsToAFriendCollectsCopiesAndSharesToACircleOnlyWithACompleteProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers.login(app, "13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        // Demo Two (archive 10002) must be stored among the contacts before the send list can
        // offer him.
        until(() -> ContactsManager.getInstance().findByArchiveId("10002") != null); // the start's sync (001003)
        WebViewActivity web = newsPage();
        String url = ServerConfig.CHAT_BASE_URL + "/page/1";

        menu(web, "发送给好友"); // the page is read for its title, then a friend is picked
        // next waits here because the page's title is read first. The started intent is then built
        // into the friend picker.
        ShiftSendListActivity_V2 shift = Robolectric.buildActivity(ShiftSendListActivity_V2.class, next(web, ShiftSendListActivity_V2.class)).setup().get();
        ListView friends = (ListView) shift.findViewById(R.id.lsvShiftSend);
        View row = text(friends, "Demo Two");
        while (row.getParent() != friends) row = (View) row.getParent();
        // The loop above climbs from the matching text to the list's direct child, so
        // performItemClick gets the row view and its real position.
        friends.performItemClick(row, friends.getPositionForView(row), 0);
        shift.findViewById(R.id.bar_btn).performClick();
        until(shift::isFinishing);
        String friend = ContactsManager.getInstance().findByArchiveId("10002").getJid();
        // The newest stored message from the user to Demo Two's JID must contain both the page url
        // and the page's title.
        String sent = ChatMessageManager.getInstance().getLatestMessage(LoginConfigStore.loadLoginConfig().getJID(), friend).getmsg_content();
        assertTrue(sent, sent.contains(url) && sent.contains("春耕备耕进展顺利"));

        menu(web, "收藏");
        until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StandInServers.call("026002", new JsonObject()).domains.get("collect").toString().contains(url));

        menu(web, "复制链接");
        // The first item of the primary clip holds the bare page url.
        assertEquals(url, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        menu(web, "转发到圈子"); // Demo One has no picture nor area yet
        // Confirming the prompt sends the user to complete the profile instead of sharing.
        Menus.confirm();
        started(web, UserPerfectInfoActivity.class);

        StandInServers.login(app, "13800000003", "123456"); // a complete profile, which the Me tab asks the server for (002009)
        main.findViewById(R.id.rl4).performClick();
        // The test waits until the stored user info carries area 410100, so the complete profile
        // has replaced the earlier one before the share is tried again.
        until(() -> "410100".equals(LoginConfigStore.loadLoginConfig().getLoginUserInfo().getAreaID()));
        menu(web, "转发到圈子");
        Intent circle = next(web, ChooseCircleActivity.class);
        // The value 2 for from and a shareModel with the page's title tell the circle chooser what
        // is forwarded. The shared url may carry more after the page url, so only its start is
        // checked.
        assertEquals(2, circle.getIntExtra("from", 0));
        SharePublicAccountModel shared = (SharePublicAccountModel) circle.getSerializableExtra("shareModel");
        assertEquals("春耕备耕进展顺利", shared.gettitle());
        assertTrue(shared.geturl().startsWith(url));
    }

    @Test
    public void pageMenuShareToWeChatTellsEvenAUserWhoNeverLoggedInWhyNothingWasShared() throws Exception {
        WebViewActivity web = newsPage(); // no user id stored: the page's cookie carries an empty one
        menu(web, "微信好友"); // no WeChat here: the share reports an error
        // The share's error toast must contain the platform tag the test looks for.
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("WEIXIN"));
    }

    /**
     * Calls the bridge object the page sees, then idles the main looper so work the command posts
     * is done before the caller checks.
     */
    private static void js(WebViewActivity web, String request) {
        ((TencentWebViewJSManager) page(web).getJavascriptInterface("oatongJSBridge")).invoke(request);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aCommentThroughThePageBringsTheEarlierCommenterANoticeThatOpensTheArticlesComments() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One JSON object is reused: id 1 is the article both comments go to, and content is later
        // replaced by the text the page gets back.
        JsonObject comment = new JsonObject();
        comment.addProperty("id", "1");
        comment.addProperty("content", "春耕要趁早");
        StandInServers.login(app, "13800000002", "123456");
        assertEquals(0, StandInServers.call("050002", comment).code); // Demo Two commented on the article before
        JsonObject account = new JsonObject();
        account.addProperty("accountId", "9001");
        assertEquals(0, StandInServers.call("007010", account).code); // and follows 农信助手, whose chat the notices come in

        StandInServers.login(app, "13800000001", "123456");
        WebViewActivity web = newsPage();
        // With isComment 1, the command opens the app's own comment input over the page.
        js(web, "{\"cmd\":\"commentArticles\",\"m\":\"onComment\",\"isComment\":\"1\"}");
        ((EditText) web.findViewById(R.id.review_input_edit)).setText("我也来说两句");
        web.findViewById(R.id.bt_reply_review).performClick();
        String prefix = "javascript:znt.fn.onComment('";
        until(() -> String.valueOf(page(web).getLastLoadedUrl()).startsWith(prefix));
        String url = page(web).getLastLoadedUrl();
        // The content is replaced with the data.content field of the onComment callback's JSON,
        // cut out the same way as the scan reply.
        comment.add("content", new JsonParser().parse(url.substring(prefix.length(), url.length() - 2)).getAsJsonObject().getAsJsonObject("data").get("content"));
        assertEquals(0, StandInServers.call("050002", comment).code); // what the page does with the text the app gave it

        StandInServers.login(app, "13800000002", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        // The chat client is connected by hand and closed in finally, so a failed wait never
        // leaves the connection open for later tests.
        ChatConnection.getInstance().connect(); // the notice waited in Prosody
        try {
            main.findViewById(R.id.rl1).performClick();
            // The list is null until the message tab's page exists, hence the null check before
            // searching it.
            until(() -> main.findViewById(R.id.lsvchatMessageListViewMainV2) != null && text(main.findViewById(R.id.lsvchatMessageListViewMainV2), "农信助手") != null);
        } finally {
            ChatConnection.getInstance().closeConnection();
        }
        ListView conversations = (ListView) main.findViewById(R.id.lsvchatMessageListViewMainV2);
        View row = text(conversations, "农信助手");
        while (row.getParent() != conversations) row = (View) row.getParent();
        conversations.performItemClick(row, conversations.getPositionForView(row), 0);
        PublicChatActivity chat = open(main, PublicChatActivity.class);
        // The notice is found by its text in the chat list and tapped. The comments screen must
        // then open for article 1 and show both the new and the earlier comment.
        until(() -> text(chat.findViewById(R.id.chat_list), "评论通知") != null);
        click(chat.findViewById(R.id.chat_list), "评论通知");
        ArticleReviewDetailsActivity comments = open(chat, ArticleReviewDetailsActivity.class);
        assertEquals("1", comments.getIntent().getStringExtra("id"));
        until(() -> text(comments.getWindow().getDecorView(), "我也来说两句") != null && text(comments.getWindow().getDecorView(), "春耕要趁早") != null);
    }

    @Test
    public void pageOpensLoginMapsPeopleAccountsAndChatsThroughTheBridge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginJobsTest.here();
        WebViewActivity web = newsPage();
        js(web, "{\"cmd\":\"jsUserinfo\",\"m\":\"onUser\",\"archiveId\":\"10002\"}"); // logged out: refused to the page
        String prefix = "javascript:znt.fn.onUser('";
        until(() -> String.valueOf(page(web).getLastLoadedUrl()).startsWith(prefix));
        // An end-anchored replaceAll strips the closing quote and parenthesis, instead of a fixed
        // cut.
        JsonObject refused = new JsonParser().parse(page(web).getLastLoadedUrl().substring(prefix.length()).replaceAll("'\\)$", "")).getAsJsonObject();
        assertEquals(0, refused.get("code").getAsInt());
        assertEquals("-100", refused.getAsJsonObject("error").get("errorCode").getAsString());
        // While logged out, the page gets error -100 and no screen is started.
        assertEquals(null, shadowOf(web).getNextStartedActivity());
        js(web, "{\"cmd\":\"toLogin\",\"m\":\"onLogin\"}");
        // toLogin starts the login screen with extra i1 set to noLogin.
        assertEquals("noLogin", started(web, LoginActivity.class).getStringExtra("i1"));

        // Once logged in, the same kind of commands open their screens.
        StandInServers.login(app, "13800000001", "123456");
        js(web, "{\"cmd\":\"measureArea\",\"m\":\"onArea\"}");
        MapGeoAreaActivity area = open(web, MapGeoAreaActivity.class);
        assertEquals(app.getString(R.string.s2_geo_area_tip), ((TextView) area.findViewById(R.id.s2_geo_area_text)).getText().toString());

        js(web, "{\"cmd\":\"poiNavi\",\"m\":\"onNavi\",\"poiname\":\"郑州东站\",\"lat\":34.76,\"lon\":113.77}");
        MapNavigationLocationActivity navi = open(web, MapNavigationLocationActivity.class);
        assertEquals("郑州东站", ((TextView) navi.findViewById(R.id.s2_map_poiname)).getText().toString());
        // lat and lon arrive as JSON numbers but reach the navigation screen as strings; for
        // example, 34.76 becomes "34.76".
        assertEquals("34.76", navi.getIntent().getStringExtra("lat"));

        js(web, "{\"cmd\":\"jsUserinfo\",\"m\":\"onUser\",\"archiveId\":\"10002\"}");
        // Each of the three profile and chat commands must start its screen with the id taken from
        // the request.
        assertEquals("10002", started(web, Contacts_UserInfo_V2.class).getStringExtra("archiveId"));
        js(web, "{\"cmd\":\"jsPublicAccountinfo\",\"m\":\"onAccount\",\"publicId\":\"9001\"}"); // not followed yet
        assertEquals("9001", started(web, PublicAccount_Account_Info.class).getStringExtra("accountId"));
        js(web, "{\"cmd\":\"jsToPersonChat\",\"m\":\"onChat\",\"archiveId\":\"10002\"}");
        assertTrue(next(web, ChatActivity.class).getStringExtra("toJid").startsWith("u10002@")); // fetched (002009): not a contact here

        js(web, "{\"cmd\":\"openZjsWin\",\"m\":\"onTrade\",\"title\":\"生猪竞价\",\"units\":\"元/公斤\",\"goodsList\":["
                + "{\"goodsName\":\"三元猪\",\"weight\":\"120\",\"authSign\":\"1\",\"lat\":34.7,\"lng\":113.6},{\"goodsName\":\"土猪\",\"weight\":\"90\",\"authSign\":\"2\",\"lat\":34.8,\"lng\":113.7}]}");
        // openZjsWin finishes the web page and opens the trade map under the given title, with one
        // list row per goodsList entry, here two.
        assertTrue(web.isFinishing());
        PigMapTradeActivity trade = open(web, PigMapTradeActivity.class);
        assertTrue(text(trade.getWindow().getDecorView(), "生猪竞价") != null);
        assertEquals(2, ((ListView) trade.findViewById(R.id.s2_pig_goods_list)).getAdapter().getCount());
    }
}
