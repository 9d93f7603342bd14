/*
 * Robolectric tests of MainActivity's own behaviour, run against StandInServers, which are started
 * once for the class. Each test builds a fresh, already resumed MainActivity through main() and
 * uses until() to poll for work that finishes asynchronously. The Screens helpers pick up the
 * activities it starts, and forget() clears the subscribers that a test's open screens leave
 * behind. setUp grants permissions and saves the label levels 1 and 0 before every test. The
 * helpers cells, pick, popups, message and tapMessagesTab read or drive the shared UI.
 */
package com.dorravex.OAConnect.UI.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.bll.message.MessageFactory;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.ContactInterestDao;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.ServiceSortActivity;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.label.IndustryLabel2Activity;
import com.dorravex.OAConnect.UI.label.IndustryLabelActivity;
import com.dorravex.OAConnect.im.ChatConnection;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.testsupport.Screens;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.dorravex.OAConnect.view.dialog.InterestDialog;
import com.dorravex.OAConnect.view.dialog.ServiceDialog;
import com.google.gson.JsonObject;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.dorravex.OAConnect.testsupport.Screens.open;
import static com.dorravex.OAConnect.testsupport.Screens.started;
import static com.dorravex.OAConnect.testsupport.Screens.text;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's own jobs: reordering the Me grid, the industry's service pop-up, the Messages tab's badge and double tap. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        // Started once per class because every test's register, login and call steps below need
        // the servers already running.
        StandInServers.start();
    }

    @After
    public void forget() throws Exception {
        Screens.forgetSubscribers(); // the screens a test leaves open
    }

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Saved before each test so that every MainActivity starts from the same label levels,
        // whatever an earlier test changed, such as the industry switch in the pop-up test.
        UserLabelManager.saveLevels(1, 0);
    }

    static MainActivity main() {
        // setup() runs create, start and resume, so the returned activity is already showing. Each
        // call builds a new instance, which the pop-up test uses as a second start.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
    }

    /** The titles the Me grid shows, in order (the last cell is "add more"). */
    static List<String> cells(GridView grid) {
        List<String> titles = new ArrayList<>();
        // It reads the laid-out children rather than the adapter, and it includes the "add more"
        // cell, which is why two followed accounts make the wait below expect 3 titles.
        for (int i = 0; i < grid.getChildCount(); i++) titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.textview)).getText().toString());
        return titles;
    }

    @Test
    public void sortScreenFromAGridLongPressMovesAnAccountUpAndTheMeGridShowsTheNewOrder() throws Exception {
        // %08d zero-pads a random 8-digit suffix, giving a fresh 11-digit number each run. For
        // example, 0.0123 × 1e8 = 1230000 becomes "01230000", so the number is "13501230000" and
        // registration does not collide with an earlier run's account.
        StandInServers.register(app, "135" + String.format("%08d", (long) (Math.random() * 1e8)), "123456");
        for (String id : new String[]{"9001", "9003"}) { // followed elsewhere (account pages); main's sync stores them
            JsonObject account = new JsonObject();
            account.addProperty("accountId", id);
            // Code 0 is required before the test goes on, so a failed follow fails here rather
            // than later as a timeout in the grid wait.
            assertEquals(0, StandInServers.call("007010", account).code);
        }
        MainActivity main = main();
        until(() -> PublicAccountDAL.getInstance().listFirstPagesByState("1", 1, 7).size() == 2); // synced before the user opens the Me tab
        main.findViewById(R.id.rl4).performClick();
        until(() -> main.findViewById(R.id.gridview) != null && cells((GridView) main.findViewById(R.id.gridview)).size() == 3);
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        List<String> before = cells(grid);
        // The listener is called directly with the second cell (position 1), which opens the
        // action dialog whose setting item leads to the sort screen.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_dialog_setting).performClick(); // "设置"
        ServiceSortActivity sort = open(main, ServiceSortActivity.class);
        ListView rows = (ListView) sort.findViewById(R.id.lv_list);
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.bt_item_action).getVisibility()); // the top one cannot go higher
        rows.getChildAt(1).findViewById(R.id.bt_item_action).performClick(); // "上移"
        sort.findViewById(R.id.bar_left).performClick(); // back
        // Robolectric does not pass one activity's result back to another by itself, so the sort
        // screen's result code and intent are handed to main by hand, and this is how main learns
        // the new order.
        shadowOf(main).receiveResult(sort.getIntent(), shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
        // With before = [A, B, add], moving B up gives the expected grid [B, A, add]; the last
        // line then checks that the stored order agrees.
        until(() -> cells(grid).equals(Arrays.asList(before.get(1), before.get(0), before.get(2))));
        assertEquals(before.get(1), PublicAccountDAL.getInstance().listFirstPagesByState("1", 1, 7).get(0).getaccount_name());
    }

    @Test
    public void aUserWhoHasPickedNoOneIsOfferedPeopleOfTheTradeOnTheMessagesTabAndAsksThemToBeFriends() throws Exception {
        // i runs from 0 to 6, so there are seven registrations, and the last one is the account
        // whose session the rest of the test uses.
        for (int i = 0; i <= 6; i++) { // six others of the same trade, then the user: the stand-in offers them at this login
            StandInServers.register(app, "136" + String.format("%08d", (long) (Math.random() * 1e8)), "123456");
        }
        // Connecting delivers the waiting offer into ContactInterestDao, and the finally block
        // closes the connection even if the wait times out, so no later test inherits it open.
        ChatConnection.getInstance().connect(); // the offer waited in Prosody
        try {
            until(() -> ContactInterestDao.getInstance().getAll() != null && ContactInterestDao.getInstance().getAll().size() >= 6);
        } finally {
            ChatConnection.getInstance().closeConnection();
        }
        MainActivity main = main();
        main.findViewById(R.id.rl1).performClick();
        until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof InterestDialog && d.isShowing()));
        // The until above has already seen a showing InterestDialog, so findFirst().get() finds
        // one and does not throw.
        Dialog offer = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof InterestDialog).findFirst().get();
        assertTrue(((GridView) offer.findViewById(R.id.interest_grid)).getCount() >= 6);
        offer.findViewById(R.id.interest_confirm).performClick(); // all ticked
        until(() -> "已发送好友请求".equals(ShadowToast.getTextOfLatestToast()));
    }

    static void pick(Activity labels, String label) {
        GridView grid = (GridView) labels.findViewById(R.id.industry_label_gridview);
        // text() finds the cell that shows the label, and its real grid position is passed so the
        // click reaches that item's adapter position.
        View item = text(grid, label);
        grid.performItemClick(item, grid.getPositionForView(item), 0);
    }

    static long popups() {
        // It counts every ServiceDialog shown so far, including dismissed ones, so the count stays
        // 1 after the pop-up closes and would become 2 if a later start showed it again.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ServiceDialog).count();
    }

    @Test
    public void anIndustrysServicePopUpShowsOnceAndOpensItsLink() throws Exception {
        MainActivity main = main();
        until(() -> text(main.getWindow().getDecorView(), "生猪价格小幅回升") != null);
        assertEquals(0, popups()); // 养殖 has none
        main.findViewById(R.id.change_left).performClick(); // switch the industry
        IndustryLabelActivity labels = open(main, IndustryLabelActivity.class);
        until(() -> labels.submitButton.getVisibility() == View.VISIBLE);
        pick(labels, "养殖");
        labels.submitButton.performClick();
        IndustryLabel2Activity kinds = open(labels, IndustryLabel2Activity.class);
        pick(kinds, "养禽");
        kinds.findViewById(R.id.button_submit).performClick();
        // Choosing the poultry kind should bring up exactly one service pop-up.
        until(() -> popups() == 1);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("禽病防治", ((TextView) popup.findViewById(R.id.service_popup_title)).getText().toString());
        popup.findViewById(R.id.service_popup_image).performClick();
        assertTrue(started(main, WebViewActivity.class).getStringExtra("url").endsWith("/page/popup"));
        // The same tap that opens the link must also have dismissed the pop-up.
        assertFalse(popup.isShowing());

        MainActivity again = main(); // the next start, same industry: the home comes without the pop-up
        until(() -> text(again.getWindow().getDecorView(), "生猪价格小幅回升") != null);
        // Advancing a second of main-looper time lets any delayed pop-up appear before the count
        // is taken, so a count still at 1 means the second start showed none.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, popups());
    }

    /** A text message stored as SingleChatHandler stores one (from me: one I sent) and announced when it came in. */
    static void message(String from, String to, String text, long at) {
        ChatMessage m = new ChatMessage();
        m.setmsg_msgid(MessageFactory.getInstance().createMsgId());
        m.setmsg_from(from);
        m.setmsg_to(to);
        m.setmsg_msgtype(NxinChatMessageTypeEnum.text);
        m.setmsg_content(text);
        m.setmsg_property("");
        m.setmsg_datetime(at);
        ChatMessageManager.getInstance().saveMessage(m);
        // Only messages from someone other than the logged-in JID are broadcast as received, so my
        // own messages are stored without adding to the unread count.
        if (!from.equals(LoginConfigStore.loadLoginConfig().getJID())) EventBroadcaster.sendChatReceiveEvent(m);
    }

    /** Taps the Messages tab twice: at once, or 900 ms apart. */
    static void tapMessagesTab(MainActivity main, boolean twice) throws InterruptedException {
        // The first sleep keeps this call's first tap from pairing with the last tap of an earlier
        // call.
        Thread.sleep(900); // the tab times taps on the wall clock
        main.findViewById(R.id.rl1).performClick();
        if (!twice) Thread.sleep(900);
        main.findViewById(R.id.rl1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the list scrolls 500 ms later
    }

    @Test
    public void unreadBadgeCountsArrivedMessagesAndDoubleTappingMessagesJumpsToTheNextUnreadChat() throws Exception {
        StandInServers.login(app, "13800000002", "123456");
        MainActivity main = main();
        String me = LoginConfigStore.loadLoginConfig().getJID();
        long now = System.currentTimeMillis();
        // Message i is dated i minutes before now, so chat 0 is the newest. Only chats 4 and 9 end
        // with a message sent to me.
        for (int i = 0; i < 16; i++) { // newest first: I wrote last in all chats but two
            String peer = "peer" + i + "@im.example";
            boolean unread = i == 4 || i == 9;
            message(unread ? peer : me, unread ? me : peer, "消息" + i, now - i * 60000);
        }
        // Dated 1 ms after peer4's first message, so it becomes that chat's latest. That leaves
        // peer4 with 2 unread and peer9 with 1, which is the badge's total of 3.
        message("peer4@im.example", me, "又一条", now - 4 * 60000 + 1);
        TextView badge = (TextView) main.findViewById(R.id.txtMsgUnreadCount);
        // The badge text carries a space on each side of the number.
        until(() -> " 3 ".equals(badge.getText().toString()) && badge.isShown());

        main.findViewById(R.id.rl1).performClick();
        until(() -> main.findViewById(R.id.lsvchatMessageListViewMainV2) != null);
        ListView list = (ListView) main.findViewById(R.id.lsvchatMessageListViewMainV2);
        tapMessagesTab(main, false); // two slow taps: no jump
        assertEquals(0, list.getFirstVisiblePosition());
        // A fast double tap jumps to the next chat with unread messages. From the top that is
        // peer4's chat, whose row shows 又一条 and 2 unread.
        tapMessagesTab(main, true);
        assertEquals("又一条", ((TextView) list.getChildAt(0).findViewById(R.id.chat_msg_list_item_content)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.chat_msg_list_item_unread)).getText().toString());
        // Another double tap moves past peer4's chat to the next unread one, peer9's, whose last
        // message is 消息9.
        tapMessagesTab(main, true);
        assertEquals("消息9", ((TextView) list.getChildAt(0).findViewById(R.id.chat_msg_list_item_content)).getText().toString());
    }
}
