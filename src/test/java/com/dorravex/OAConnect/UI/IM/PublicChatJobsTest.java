/*
 * Tests a public account's chat against servers started once per class. A newly registered user
 * follows an account from its info page, which opens the account's chat. The tests then press the
 * 帮助 menu and work with the linked answer: tapping links offline and online, clearing the history
 * and delivering the answer again, and opening a second account's chat over the first. Tests that
 * open the chat connection close it in a finally block, so later tests start with it closed.
 */
package com.dorravex.OAConnect.UI.IM;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.DialogActivity;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccountInfoAgain;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccount_Account_Info;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.im.ChatConnection;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.testsupport.Menus;
import com.dorravex.OAConnect.testsupport.Screens;
import com.dorravex.OAConnect.testsupport.StandInServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import static com.dorravex.OAConnect.testsupport.Screens.started;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A public account's chat: its menu sends a command, and the links in the account's answer act as the account says. */
@RunWith(RobolectricTestRunner.class)
public class PublicChatJobsTest {
    /**
     * Screens.text looks rows up by this whole string, and tap finds each label's position inside
     * it.
     */
    static final String HELP = "看行情 使用说明 春耕 猪价 找专家"; // seed 9001's reply to "帮助": five links

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    /** Taps the link over label in the shown help answer. */
    static void tap(View list, String label) {
        // The text is cast to Spanned because the links are ClickableSpans. For 看行情, indexOf gives
        // 0 and the range is 0 to 3; exactly one span must cover it, and it is clicked with the
        // same TextView.
        Spanned text = (Spanned) Screens.text(list, HELP).getText();
        int at = text.toString().indexOf(label);
        ClickableSpan[] links = text.getSpans(at, at + label.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(Screens.text(list, HELP));
    }

    @Test
    public void menuCommandIsAnsweredWithLinksThatSendOpenPagesDialogsAndUsers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The number is 137 followed by 8 zero-padded random digits, so separate runs are unlikely
        // to register the same user.
        StandInServers.register(app, "137" + String.format("%08d", (long) (Math.random() * 1e8)), "123456");
        ChatConnection.getInstance().connect();
        try {
            PublicAccount_Account_Info page = Robolectric.buildActivity(PublicAccount_Account_Info.class,
                    new Intent(app, PublicAccount_Account_Info.class).putExtra("accountId", "9001")).setup().get();
            // The follow button is clicked only once it is shown.
            until(() -> page.findViewById(R.id.me_about_oaconnect_feedback_button1).isShown());
            page.findViewById(R.id.me_about_oaconnect_feedback_button1).performClick(); // follow
            until(page::isFinishing);
            PublicChatActivity chat = Screens.open(page, PublicChatActivity.class);
            View list = chat.findViewById(R.id.chat_list);
            // The wait holds until the menu bar offers 帮助.
            until(() -> Screens.text(chat.findViewById(R.id.publicMenu), "帮助") != null); // the menus came with the follow
            Screens.click(chat.findViewById(R.id.publicMenu), "帮助");
            until(() -> Screens.text(list, HELP) != null);

            // The current network info is saved so it can be put back after the offline tap.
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
            // Each link opens a different screen, and started reads the intent that screen
            // received.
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
            // getMethod finds only public methods, and setAccessible lets invoke run it even when
            // the bridge's class is not public; calling it plays the part of the page's script.
            Object bridge = shadowOf(dialogWeb).getJavascriptInterface("oatongJSBridge");
            Method close = bridge.getClass().getMethod("jsDialogClose");
            close.setAccessible(true);
            close.invoke(bridge);
            until(dialog::isFinishing);
        } finally {
            // The connection is closed whether or not an assertion failed.
            ChatConnection.getInstance().closeConnection();
        }
    }

    /** Follows the account from its info page, which then opens its chat; returns the page. */
    static PublicAccount_Account_Info follow(String accountId) throws Exception {
        // This builds the info page for accountId, clicks the follow button once it is shown, and
        // waits until the page is finishing.
        Application app = RuntimeEnvironment.getApplication();
        PublicAccount_Account_Info page = Robolectric.buildActivity(PublicAccount_Account_Info.class,
                new Intent(app, PublicAccount_Account_Info.class).putExtra("accountId", accountId)).setup().get();
        until(() -> page.findViewById(R.id.me_about_oaconnect_feedback_button1).isShown());
        page.findViewById(R.id.me_about_oaconnect_feedback_button1).performClick();
        until(page::isFinishing);
        return page;
    }

    /** A newly registered user, logged in. */
    static void newUser() throws Exception {
        // A random 137 number, as in the first test, with the same password.
        StandInServers.register(RuntimeEnvironment.getApplication(), "137" + String.format("%08d", (long) (Math.random() * 1e8)), "123456");
    }

    /** The user clears the account's history from its info screen; the account's answer, delivered again, then shows in the chat. */
    @Test
    public void answerDeliveredAgainAfterTheHistoryIsClearedIsShown() throws Exception {
        newUser();
        ChatConnection.getInstance().connect();
        try {
            PublicChatActivity chat = Screens.open(follow("9001"), PublicChatActivity.class);
            View list = chat.findViewById(R.id.chat_list);
            until(() -> Screens.text(chat.findViewById(R.id.publicMenu), "帮助") != null);
            Screens.click(chat.findViewById(R.id.publicMenu), "帮助");
            until(() -> Screens.text(list, HELP) != null);
            // The last entry is the help answer; it is kept to be delivered again after the clear.
            BaseChatMessage answer = chat.messageList.get(chat.messageList.size() - 1);

            // The right bar button opens the account's info screen, whose own right bar button
            // opens the menu holding the clear item.
            chat.findViewById(R.id.bar_right).performClick();
            PublicAccountInfoAgain info = Screens.open(chat, PublicAccountInfoAgain.class);
            info.findViewById(R.id.bar_right).performClick();
            Menus.pick(info.getString(R.string.pop_menu_clear));
            Menus.confirm();
            until(() -> Screens.text(list, HELP) == null);
            // sendPublicChatMessageEvent takes a PublicAccount_ChatMessage, hence the cast of the
            // kept answer.
            EventBroadcaster.sendPublicChatMessageEvent((PublicAccount_ChatMessage) answer); // the same answer comes in again
            until(() -> Screens.text(list, HELP) != null);
        } finally {
            ChatConnection.getInstance().closeConnection();
        }
    }

    /** With one account's chat open the user opens another account's chat (singleTop: the open screen gets it): it shows the other account. */
    @Test
    public void chatOpenedOverAnotherAccountsChatShowsTheNewAccount() throws Exception {
        newUser();
        // The first follow opens 9003's chat; only its start intent is read here, and no
        // connection is opened in this test.
        Screens.started(follow("9003"), PublicChatActivity.class);
        ActivityController<PublicChatActivity> chat = Robolectric.buildActivity(PublicChatActivity.class,
                Screens.started(follow("9001"), PublicChatActivity.class)).setup();
        TextView title = (TextView) chat.get().findViewById(R.id.bar_title);
        assertEquals("农信助手", title.getText().toString());
        // newIntent delivers 9003 to the screen already built, and the same title view must then
        // show 9003's name.
        chat.newIntent(new Intent(RuntimeEnvironment.getApplication(), PublicChatActivity.class).putExtra("accountId", "9003"));
        assertEquals("农信兽医", title.getText().toString());
    }
}
