/*
 * Tests alice's conversation list and her chat with bob by building real screens under
 * Robolectric, after seeding her phone's message store directly through stored. The servers start
 * once for the whole class. Each test gets a new TwoPhones pair in open, and close tears it down
 * again. messagesTab, conversations and chatWith build screens and return only after an until
 * condition holds. failMark, notes, recommended and shortcut read results back from list rows,
 * shown dialogs and broadcast intents. The tests then check both the views and the records the
 * chat managers hold.
 */
package com.dorravex.OAConnect.UI.IM;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Manager.bll.message.MessageFactory;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Model.eventbus.domain.ChatMessageEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.fragment.FragmentMsg;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.im.ChatConnection;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.testsupport.Menus;
import com.dorravex.OAConnect.testsupport.Screens;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.dorravex.OAConnect.testsupport.TwoPhones;
import com.dorravex.OAConnect.view.dialog.RecommendDialog;
import com.dorravex.System.System_ConfigManager;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static com.dorravex.OAConnect.testsupport.Screens.pictured;
import static com.dorravex.OAConnect.testsupport.Screens.text;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alice's conversation list (pin, delete, banner ad, recommended account) and her chat with bob (resend a failed text, pull older history). */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {
    /**
     * A second peer gives the list a row to compare bob's with, both for order and for what
     * remains after a delete.
     */
    static final String FARMER = "farmer@im.example"; // a third person alice once chatted with
    TwoPhones phones;
    String alice, bob;

    @BeforeClass
    public static void servers() throws Exception {
        // This runs once in a static hook, so every test shares one server state; this is why the
        // recommended-account test undoes its follow at the end.
        StandInServers.start();
    }

    @Before
    public void open() throws Exception {
        // A new pair for each test; alice and bob are read from the pair's logins, so the JIDs
        // always match the phones in use.
        phones = new TwoPhones();
        alice = phones.alice.login.getJID();
        bob = phones.bob.login.getJID();
    }

    @After
    public void close() throws Exception {
        phones.close();
        // This runs after the phones are closed, so the next test's screens start without the
        // subscribers this test's screens left with Screens.
        Screens.forgetSubscribers();
    }

    /** A message of alice's history, as her phone stored it. */
    static void stored(String from, String to, String text, long time) {
        // Each call asks createMsgId for a new id and stores a typed text message; time is what
        // orders the rows, so in the first test 2000 puts "seed arrived" above "pigs sold", which
        // was stored at 1000.
        ChatMessageManager.getInstance().saveMessage(MessageFactory.getInstance().createChatMessage(
                MessageFactory.getInstance().createMsgId(), from, to, text, NxinChatMessageTypeEnum.text, "", "", "", 0, "", time, "0KB"));
    }

    static MainActivity messagesTab() throws Exception {
        // The source "home" extra and setup() bring the main screen up to resumed; the rl1 click
        // switches to the Messages tab, and the wait holds until that tab's plus button btn3 is in
        // the hierarchy.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        main.findViewById(R.id.rl1).performClick();
        until(() -> main.findViewById(R.id.bar_main_chatmsglist_btn3) != null);
        return main;
    }

    /** The Messages tab of a freshly opened main screen, once it lists count conversations. */
    static ListView conversations(int count) throws Exception {
        MainActivity main = messagesTab();
        // The test waits for the child count and not just for the list to exist, so rows are read
        // only once filled; for example conversations(2) waits for 3 children.
        until(() -> main.findViewById(R.id.lsvchatMessageListViewMainV2) != null
                && ((ListView) main.findViewById(R.id.lsvchatMessageListViewMainV2)).getChildCount() == count + 1); // + the ad
        return (ListView) main.findViewById(R.id.lsvchatMessageListViewMainV2);
    }

    @Test
    public void chatPinnedInItsDetailsLeadsTheListAndALongPressedOneIsDeletedForGood() throws Exception {
        stored(bob, alice, "pigs sold", 1000);
        stored(FARMER, alice, "seed arrived", 2000);
        // Row 0 is the ad, so bob's older conversation sits at position 2; the click passes that
        // position as both position and id.
        ListView list = conversations(2);
        assertNotNull(text(list.getChildAt(1), "seed arrived")); // newest first, under the ad
        assertNotNull(text(list.getChildAt(2), "pigs sold"));
        list.performItemClick(list.getChildAt(2), 2, 2);
        ChatActivity chat = Screens.open((android.app.Activity) list.getContext(), ChatActivity.class);
        chat.findViewById(R.id.bar_right).performClick();
        ChatMoreFunctionActivity details = Screens.open(chat, ChatMoreFunctionActivity.class);
        // After this click the test expects the stored conversation record's getmsgList_top to
        // read 0.
        details.findViewById(R.id.slideswitch).performClick(); // 置顶
        assertEquals(0, ChatMessageListManager.getInstance().getChatMessageList(alice, bob).getmsgList_top());

        // A freshly built main screen lists again from storage: the pinned bob row now leads at 1
        // even though its message, at 1000, is older.
        ListView again = conversations(2);
        assertNotNull(text(again.getChildAt(1), "pigs sold"));
        again.getChildAt(1).performLongClick();
        // The long press's menu is the latest dialog; item 0 deletes and item 1 offers unpinning
        // for this pinned row.
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("取消置顶", menu.getItems().get(1).toString()); // the pinned row offers unpinning
        menu.onItemSelected(menu, new View(chat), 0, menu.getItems().get(0), false); // 删除
        // The row leaving the shown list is only half the check; the stored record must be gone
        // too, and a reopened screen must list just one conversation.
        until(() -> text(again, "pigs sold") == null);
        assertNull(ChatMessageListManager.getInstance().getChatMessageList(alice, bob));
        ListView reopened = conversations(1);
        assertNotNull(text(reopened.getChildAt(1), "seed arrived"));
    }

    @Test
    public void plusMenuSwitchesVoiceClipsBetweenSpeakerAndEarpiece() throws Exception {
        // Each opening of the plus menu offers one voice-mode item, and picking it flips
        // getSystemMsgConfig(3): true after the first pick, false after the second.
        MainActivity main = messagesTab();
        main.findViewById(R.id.bar_main_chatmsglist_btn3).performClick();
        Menus.pick(main.getString(R.string.voice_speaker_mode)); // the mode now; a tap switches
        assertEquals(main.getString(R.string.fragment_menu_audio_tt_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(System_ConfigManager.getSystemMsgConfig(3)); // what a received voice clip's player reads
        main.findViewById(R.id.bar_main_chatmsglist_btn3).performClick();
        Menus.pick(main.getString(R.string.voice_receiver_mode));
        assertFalse(System_ConfigManager.getSystemMsgConfig(3));
    }

    @Test
    public void bannerAdShowsTheServersPictureAndATapOpensItsPage() throws Exception {
        stored(bob, alice, "pigs sold", 1000);
        ListView list = conversations(1);
        // The ad is row 0; the test waits until its image holds a picture, then taps it and
        // expects WebViewActivity with a url ending in "/page/s2".
        until(() -> pictured((ImageView) list.getChildAt(0).findViewById(R.id.ad_image)));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(Screens.started((MainActivity) list.getContext(), WebViewActivity.class).getStringExtra("url").endsWith("/page/s2"));
    }

    static RecommendDialog recommended() {
        // Of all dialogs ever shown, this keeps the RecommendDialogs that are still showing, and
        // reduce((a, b) -> b) returns the last of them; it returns null when none is showing.
        return (RecommendDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RecommendDialog && d.isShowing()).reduce((a, b) -> b).orElse(null);
    }

    static Intent shortcut() {
        // This scans the broadcasts the shadow application recorded for the launcher's
        // install-shortcut action and returns the first one, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().orElse(null);
    }

    @Test
    public void recommendedAccountIsFollowedWithADesktopShortcutOfItsIcon() throws Exception {
        MainActivity main = messagesTab(); // asks 007014 for an account alice does not follow
        // The test waits for both the card and its icon, since the dialog can show before the icon
        // is loaded.
        until(() -> recommended() != null && pictured((ImageView) recommended().findViewById(R.id.recommend_icon)));
        assertEquals("农信助手", ((TextView) recommended().findViewById(R.id.recommend_name)).getText().toString());
        Object tab = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentMsg).findFirst().get();
        // getDeclaredField plus setAccessible lets get read the field whatever its access
        // modifier; the test waits for it so that confirm has an icon to put in the shortcut.
        Field preload = FragmentMsg.class.getDeclaredField("accountIconBitmap"); // the shortcut's copy, loaded beside the card's
        preload.setAccessible(true);
        until(() -> preload.get(tab) != null);
        // The confirm comes only after account 9001 has a local row, so the later check sees that
        // row's state change from 2 to 1.
        until(() -> PublicAccountDAL.getInstance().findByAccountId("9001") != null); // the login's full sync: not followed (2)
        recommended().findViewById(R.id.recommend_confirm).performClick();
        until(() -> shortcut() != null); // after 007010 answered
        assertEquals("农信助手", shortcut().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(shortcut().getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        assertEquals("9001", ((Intent) shortcut().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getStringExtra("i2"));
        assertEquals(1, PublicAccountDAL.getInstance().findByAccountId("9001").getaccount_state());
        // After the follow, the 007014 answer must no longer list 9001.
        assertFalse(StandInServers.call("007014", new JsonObject()).domains.toString().contains("\"9001\""));
        JsonObject unfollow = new JsonObject();
        unfollow.addProperty("accountId", "9001");
        // Unfollowing through 007004 puts the shared server back, since the servers outlive this
        // test.
        StandInServers.call("007004", unfollow); // as the seed had it, for the other tests
    }

    static ChatActivity chatWith(String peer) throws Exception {
        // toJid picks the peer. The wait needs a non-empty messageList, so callers store a message
        // with the peer first, as both chat tests do.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("toJid", peer)).setup().get();
        until(() -> chat.messageList.size() > 0);
        return chat;
    }

    static View failMark(ListView rows) {
        // Only the row views the list has created are scanned; the first error mark that is shown
        // is returned, and null is returned if none is shown.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View mark = rows.getChildAt(i).findViewById(R.id.chat_send_error);
            if (mark != null && mark.isShown()) return mark;
        }
        return null;
    }

    @Test
    public void textThatFailedOfflineIsResentFromItsMarkOnceOnlineAndBobGetsIt() throws Exception {
        stored(bob, alice, "are the pigs fed", 1000);
        ChatActivity chat = chatWith(bob);
        // Closing the connection makes the send below fail.
        ChatConnection.getInstance().closeConnection(); // the phone goes offline
        ((EditText) chat.findViewById(R.id.tool_box_edit)).setText("yes, twice");
        chat.findViewById(R.id.tool_box_send).performClick();
        ListView rows = (ListView) chat.findViewById(R.id.chat_list);
        // The real-time deadline is 60 s, twice the send timer's 30 s. Each pass advances the main
        // looper by 100 ms and sleeps 200 ms so real time passes too. The loop ends once a mark
        // shows or the deadline is reached.
        for (long end = System.currentTimeMillis() + 60000; failMark(rows) == null && System.currentTimeMillis() < end; Thread.sleep(200)) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the send timer gives up after 30 s of real time
        }
        // The last entry of messageList is the text just sent; its stored state must read 1 once
        // the mark shows.
        String id = chat.messageList.get(chat.messageList.size() - 1).getmsg_msgid();
        assertEquals(1, ChatMessageManager.getInstance().getMessageByMsgId(id).getmsg_state());

        ChatConnection.getInstance().connect(); // back online
        // The resend steps run as the lambda given to phones.toBob.
        phones.toBob(() -> {
            failMark(rows).performClick();
            // Idling lets the resend question's dialog show before Menus.confirm answers it.
            ShadowLooper.idleMainLooper();
            Menus.confirm(); // 是否重发
        });
        // The wait and the check use the msg id captured before the resend.
        until(() -> ChatMessageManager.getInstance().getMessageByMsgId(id) != null);
        assertEquals("yes, twice", ChatMessageManager.getInstance().getMessageByMsgId(id).getmsg_content());
    }

    static long notes(ChatActivity chat) {
        // Only entries whose content starts with "note " are counted, so rows with null content,
        // such as time rows, drop out.
        return chat.messageList.stream().filter(m -> m.getmsg_content() != null && m.getmsg_content().startsWith("note ")).count();
    }

    @Test
    public void pullingDownAtTheTopLoadsTheOlderPage() throws Exception {
        // This stores 15 notes. Even i goes from bob to alice and odd i goes back, at times 1000
        // to 1014, so "note 0" is the oldest.
        for (int i = 0; i < 15; i++) stored(i % 2 == 0 ? bob : alice, i % 2 == 0 ? alice : bob, "note " + i, 1000 + i);
        ChatActivity chat = chatWith(bob);
        ((ListView) chat.findViewById(R.id.chat_list)).setSelection(0); // the user scrolled to the top
        ShadowLooper.idleMainLooper();
        // Right after opening, 10 of the 15 notes are loaded.
        assertEquals(10, notes(chat)); // one page
        View pull = chat.findViewById(R.id.chatting_pull_down_view);
        long t = SystemClock.uptimeMillis();
        // Each step is {action, y}, all at x 100 with one down and event time t: a press at 10,
        // drags to 40 and 250, then a release at 250.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_UP, 250}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
        }
        until(() -> notes(chat) == 15);
        // Index 0 holds the start-of-history time row, so the oldest note comes next.
        assertEquals("note 0", chat.messageList.get(1).getmsg_content()); // under the start-of-history time row
    }

    /** Alice pulls the older page, then forwards a text to bob: her chat shows the newest page again, with the forwarded copy. */
    @Test
    public void forwardingAfterPullingTheOlderPageShowsTheNewestMessage() throws Exception {
        // The first part repeats the pull of the previous test, so the chat shows all 15 notes,
        // older page included, when the forward lands.
        for (int i = 0; i < 15; i++) stored(i % 2 == 0 ? bob : alice, i % 2 == 0 ? alice : bob, "note " + i, 1000 + i);
        ChatActivity chat = chatWith(bob);
        ((ListView) chat.findViewById(R.id.chat_list)).setSelection(0);
        ShadowLooper.idleMainLooper();
        View pull = chat.findViewById(R.id.chatting_pull_down_view);
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_UP, 250}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
        }
        until(() -> notes(chat) == 15);
        // At time 2000 the forwarded copy is newer than every note.
        stored(alice, bob, "forwarded note", 2000); // what the forward screen stored and sent,
        // The event carries empty strings and type 1; what the test expects it to cause is that
        // the chat list picks up the stored copy.
        EventBus.getDefault().post(new ChatMessageEvent("", "", new Date(), 1)); // then posted
        until(() -> chat.messageList.stream().anyMatch(m -> "forwarded note".equals(m.getmsg_content())));
    }
}
