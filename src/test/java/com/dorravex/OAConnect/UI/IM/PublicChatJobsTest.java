package com.dorravex.OAConnect.UI.IM;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;

import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.DialogActivity;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccount_Account_Info;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.im.ChatConnection;
import com.dorravex.OAConnect.testsupport.Screens;
import com.dorravex.OAConnect.testsupport.StandInServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static com.dorravex.OAConnect.testsupport.Screens.started;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A public account's chat: its menu sends a command, and the links in the account's answer act as the account says. */
@RunWith(RobolectricTestRunner.class)
public class PublicChatJobsTest {
    static final String HELP = "看行情 使用说明 春耕 猪价 找专家"; // seed 9001's reply to "帮助": five links

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    /** Taps the link over label in the shown help answer. */
    static void tap(View list, String label) {
        Spanned text = (Spanned) Screens.text(list, HELP).getText();
        int at = text.toString().indexOf(label);
        ClickableSpan[] links = text.getSpans(at, at + label.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(Screens.text(list, HELP));
    }

    @Test
    public void menuCommandIsAnsweredWithLinksThatSendOpenPagesDialogsAndUsers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServers.register(app, "137" + String.format("%08d", (long) (Math.random() * 1e8)), "123456");
        ChatConnection.getInstance().connect();
        try {
            PublicAccount_Account_Info page = Robolectric.buildActivity(PublicAccount_Account_Info.class,
                    new Intent(app, PublicAccount_Account_Info.class).putExtra("accountId", "9001")).setup().get();
            until(() -> page.findViewById(R.id.me_about_oaconnect_feedback_button1).isShown());
            page.findViewById(R.id.me_about_oaconnect_feedback_button1).performClick(); // follow
            until(page::isFinishing);
            PublicChatActivity chat = Screens.open(page, PublicChatActivity.class);
            View list = chat.findViewById(R.id.chat_list);
            until(() -> Screens.text(chat.findViewById(R.id.publicMenu), "帮助") != null); // the menus came with the follow
            Screens.click(chat.findViewById(R.id.publicMenu), "帮助");
            until(() -> Screens.text(list, HELP) != null);

            ConnectivityManager net = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
            NetworkInfo online = net.getActiveNetworkInfo();
            shadowOf(net).setActiveNetworkInfo(null);
            tap(list, "看行情"); // offline the link refuses
            assertEquals("现在未联网，导致公共帐号部分功能无法使用！", ShadowToast.getTextOfLatestToast());
            shadowOf(net).setActiveNetworkInfo(online);
            tap(list, "看行情"); // a command link: sent to the account, which answers it
            assertEquals("消息已发送！", ShadowToast.getTextOfLatestToast());
            until(() -> Screens.text(list, "今日生猪均价 15.2 元/公斤，玉米 2.6 元/公斤。") != null);

            tap(list, "使用说明"); // a plain web address
            assertEquals("http://www.example.com/help", started(chat, WebViewActivity.class).getStringExtra("url"));
            tap(list, "春耕"); // the account's own web page
            Intent web = started(chat, WebViewActivity.class);
            assertEquals(ServerConfig.CHAT_BASE_URL + "/page/1", web.getStringExtra("url"));
            assertEquals("9001", web.getStringExtra("accountId"));
            tap(list, "找专家"); // a user's page
            assertEquals("10003", started(chat, Contacts_UserInfo_V2.class).getStringExtra("archiveId"));

            tap(list, "猪价"); // a web dialog, which its page closes through the bridge
            DialogActivity dialog = Screens.open(chat, DialogActivity.class);
            WebView dialogWeb = (WebView) dialog.findViewById(R.id.webView);
            assertEquals(ServerConfig.CHAT_BASE_URL + "/page/2", shadowOf(dialogWeb).getLastLoadedUrl());
            Object bridge = shadowOf(dialogWeb).getJavascriptInterface("oatongJSBridge");
            Method close = bridge.getClass().getMethod("jsDialogClose");
            close.setAccessible(true);
            close.invoke(bridge);
            until(dialog::isFinishing);
        } finally {
            ChatConnection.getInstance().closeConnection();
        }
    }
}
