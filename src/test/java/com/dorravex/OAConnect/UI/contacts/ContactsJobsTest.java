/*
 * Drives the contacts screens end to end against servers started once for the class, moving
 * between screens by clicks and by reopening the intents each screen starts. Each test builds its
 * own users with random phone numbers. Because register and login leave that user signed in, every
 * later StandInServers.call and screen acts as whoever signed in last, so the order of register,
 * call and login decides who sends, receives and accepts. Tests that need pushes open the shared
 * ChatConnection and close it in a finally block, and UserInfoJobsTest reuses the static helpers.
 */
package com.dorravex.OAConnect.UI.contacts;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.Fixtures;
import com.dorravex.OAConnect.Manager.chatroom.BlacklistManager;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.IM.ChatActivity;
import com.dorravex.OAConnect.UI.me.Me_Black_List;
import com.dorravex.OAConnect.Util.PreferenceUtil;
import com.dorravex.OAConnect.im.ChatConnection;
import com.dorravex.OAConnect.testsupport.Menus;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import static com.dorravex.OAConnect.testsupport.Screens.open;
import static com.dorravex.OAConnect.testsupport.Screens.started;
import static com.dorravex.OAConnect.testsupport.Screens.text;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts against the stand-in: the friend list, adding a friend (search, verification, the other user accepting), a profile, blacklist, phone book. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once before any test here; the tests then rely on seeded accounts such as 13800000001
     * and Demo Two being present.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    /**
     * Builds an 11-digit number from "139" plus a random value below 10^8 padded to eight digits:
     * Math.random() of 0.0123 gives 1230000, formatted as "01230000", so the result is
     * "13901230000". A fresh number lets each test register a new user.
     */
    static String newPhone() {
        return "139" + String.format("%08d", (long) (Math.random() * 1e8));
    }

    /** Registers a user and returns its archiveId; that user is logged in afterwards. */
    static String register(String phone) throws Exception {
        // Every user gets password "123456", the same one the later login calls pass. The
        // archiveId is read from the response's attrs and is what profile screens take as their
        // "archiveId" extra.
        return StandInServers.register(RuntimeEnvironment.getApplication(), phone, "123456").response.attrs.get("archiveId").getAsString();
    }

    static <T extends android.app.Activity> T start(Class<T> screen, Intent intent) {
        // setClass changes the caller's intent in place to point at the screen, and setup() takes
        // the activity through create, start and resume so its views exist when this returns.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** What a pull on the list ends in (the frame's scroll animation never ends on Robolectric's paused clock). */
    public static void pull(PtrFrameLayout frame) throws Exception {
        // Reads the frame's private handler field by reflection and calls onRefreshBegin directly,
        // which is the work a finished pull triggers. If the library renames that field,
        // getDeclaredField throws NoSuchFieldException and every caller fails.
        Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(frame)).onRefreshBegin(frame);
    }

    /**
     * The seeded account 13800000001 already has Demo Two as a friend, so the pull must bring that
     * row in, and the friend's card must offer a chat rather than an add button.
     */
    @Test
    public void pullingTheFriendListSyncsItAndAFriendOpensWithTheirCard() throws Exception {
        StandInServers.login(app, "13800000001", "123456");
        final ContactsListActivity list = start(ContactsListActivity.class, new Intent()); // FragmentMsg's contacts button
        pull((PtrFrameLayout) list.findViewById(R.id.pr));
        final ListView rows = (ListView) list.findViewById(R.id.Contacts_listView_V2);
        until(() -> text(rows, "Demo Two") != null);

        // getPositionForView turns the found row view into its adapter position. That position is
        // passed as both position and id, so the click listener sees the values a real tap gives.
        int at = rows.getPositionForView(text(rows, "Demo Two"));
        rows.performItemClick(text(rows, "Demo Two"), at, at);
        final Contacts_UserInfo_V2 card = open(list, Contacts_UserInfo_V2.class);
        until(() -> "Demo Two".equals(((TextView) card.findViewById(R.id.user_name)).getText().toString()));
        assertEquals(View.VISIBLE, card.findViewById(R.id.contacts_user_info_sendmsg).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.contacts_user_info_addcontacts).getVisibility());
        card.findViewById(R.id.contacts_user_info_sendmsg).performClick();
        assertEquals("u10002@im.example", started(card, ChatActivity.class).getStringExtra("toJid"));
    }

    /**
     * Bob turns verification on and alice finds him by phone and sends a request with a message.
     * Bob then signs in, gets the request as a push and accepts it with a remark, and the server's
     * view of alice is checked.
     */
    @Test
    public void searchedUserGetsARequestThatArrivesByPushAndIsAccepted() throws Exception {
        String bobPhone = newPhone();
        register(bobPhone);
        JsonObject verifying = new JsonObject();
        verifying.addProperty("isPass", "1"); // bob asks to verify new friends (his privacy settings)
        // Runs as bob, since register left him signed in; alice is registered only after this, so
        // the setting lands on bob.
        StandInServers.call("002012", verifying);
        String aliceId = register(newPhone());
        final Contacts_SearchMainActivity search = start(Contacts_SearchMainActivity.class, new Intent().putExtra("contacts_type", ""));
        search.findViewById(R.id.s2_search_button).performClick();
        // Pressing search with an empty field shows the hint toast instead of searching.
        assertEquals(app.getString(R.string.s2_contacts_search_hint), ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.s2_search_edit)).setText(bobPhone);
        search.findViewById(R.id.s2_search_button).performClick();
        final ListView found = (ListView) search.findViewById(R.id.s2_list);
        until(() -> text(found, bobPhone) != null);
        // Clicks the first result; a null view is passed along with position 0.
        found.performItemClick(null, 0, 0);
        final Contacts_UserInfo_V2 card = open(search, Contacts_UserInfo_V2.class);
        until(() -> card.findViewById(R.id.contacts_user_info_addcontacts).isShown());
        card.findViewById(R.id.contacts_user_info_addcontacts).performClick();
        // The verification screen opens only after the add click's work completes, so the test
        // waits for the started activity before following it.
        until(() -> shadowOf(card).peekNextStartedActivity() != null);
        final AddFriendsVerification verify = open(card, AddFriendsVerification.class);
        ((EditText) verify.findViewById(R.id.me_userinfoeditText1)).setText("我是老同学");
        verify.findViewById(R.id.bar_btn).performClick();
        until(verify::isFinishing);

        StandInServers.login(app, bobPhone, "123456");
        final ContactsListActivity bobsList = start(ContactsListActivity.class, new Intent());
        final TextView badge = (TextView) bobsList.findViewById(R.id.addnumber);
        // Connecting after bob's login is what delivers the request, and the badge on his list
        // then counts one pending request.
        ChatConnection.getInstance().connect(); // Prosody hands over the request's push kept while bob was away
        try {
            until(() -> badge.isShown() && "1".equals(badge.getText().toString()));
        } finally {
            // Closing in finally keeps the singleton connection from staying open into later tests
            // even when the wait fails.
            ChatConnection.getInstance().closeConnection();
        }
        bobsList.findViewById(R.id.conatcts_my_friend).performClick();
        final AddNewFriedns requests = open(bobsList, AddNewFriedns.class);
        final ListView rows = (ListView) requests.findViewById(R.id.newfridend_list);
        until(() -> text(rows, "我是老同学") != null);
        // The request is in the first row, and accepting opens a dialog for the remark before the
        // confirm click goes on.
        rows.getChildAt(0).findViewById(R.id.friend_request_accept).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_friend_remark)).setText("小艾");
        dialog.findViewById(R.id.add_friend_confirm).performClick();
        until(() -> rows.getChildAt(0).findViewById(R.id.friend_request_added).isShown());

        JsonObject who = new JsonObject();
        who.addProperty("archiveId", aliceId);
        // Runs as bob, so the answer is alice as bob sees her: joined, and carrying the remark
        // typed in the dialog.
        JsonObject alice = StandInServers.call("002009", who).domains.getAsJsonObject("userInfo");
        assertEquals("1", alice.get("isJoined").getAsString());
        assertEquals("小艾", alice.get("remarkName").getAsString());
    }

    /**
     * With verification off, the add button joins the two at once. The card then sets a remark and
     * deletes the friend through its top-right menu.
     */
    @Test
    public void friendAddedWithoutVerificationGetsARemarkThenIsDeleted() throws Exception {
        String bobId = register(newPhone());
        JsonObject open = new JsonObject();
        open.addProperty("isPass", "0"); // bob lets anyone add him (his privacy settings)
        StandInServers.call("002012", open);
        register(newPhone());
        // as Contacts_SearchMainActivity opens a found user
        final Contacts_UserInfo_V2 card = start(Contacts_UserInfo_V2.class, new Intent().putExtra("archiveId", bobId));
        until(() -> card.findViewById(R.id.contacts_user_info_addcontacts).isShown());
        card.findViewById(R.id.contacts_user_info_addcontacts).performClick();
        // The card swaps the add button for send-message once the add succeeds. The next wait
        // checks that ContactsManager's local record shows bob as joined as well.
        until(() -> !card.findViewById(R.id.contacts_user_info_addcontacts).isShown() && card.findViewById(R.id.contacts_user_info_sendmsg).isShown());
        until(() -> "1".equals(ContactsManager.getInstance().findByArchiveId(bobId).getIsJoined()));

        card.findViewById(R.id.bar_right).performClick();
        Menus.pick(app.getString(R.string.pop_menu_remark));
        // Robolectric only records the start, so the editor is built by hand from that same
        // intent. Its result is then handed back through receiveResult.
        Intent toRemark = shadowOf(card).getNextStartedActivityForResult().intent;
        final Contacts_Editor_Remark remark = start(Contacts_Editor_Remark.class, toRemark);
        ((EditText) remark.findViewById(R.id.s2_remark_edit)).setText("老王");
        remark.findViewById(R.id.bar_btn).performClick();
        until(remark::isFinishing);
        shadowOf(card).receiveResult(toRemark, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        // The card shows the remark with its label prefix, while the local record holds the bare
        // remark.
        assertEquals("备注名:老王", ((TextView) card.findViewById(R.id.beizhu_name)).getText().toString());
        assertEquals("老王", ContactsManager.getInstance().findByArchiveId(bobId).getRemarkName());

        card.findViewById(R.id.bar_right).performClick();
        Menus.pick(app.getString(R.string.chat_shangchu));
        // Delete asks for confirmation; the card then finishes with result code 230 and the local
        // contact is gone.
        Menus.confirm();
        until(card::isFinishing);
        assertEquals(230, shadowOf(card).getResultCode());
        assertNull(ContactsManager.getInstance().findByArchiveId(bobId));
    }

    /**
     * Blocking a stranger from the profile menu shows the blacklist marker and hides the send
     * button. A long press on the blacklist screen then removes him again.
     */
    @Test
    public void strangerPutOnTheBlacklistIsTakenOffItFromTheList() throws Exception {
        String bobId = register(newPhone());
        register(newPhone());
        final Contacts_UserInfo_V2 card = start(Contacts_UserInfo_V2.class, new Intent().putExtra("archiveId", bobId));
        until(() -> card.findViewById(R.id.contacts_user_info_addcontacts).isShown());
        card.findViewById(R.id.bar_right).performClick();
        Menus.pick(app.getString(R.string.pop_menu_add_black));
        Menus.confirm();
        until(() -> card.findViewById(R.id.black).isShown());
        assertFalse(card.findViewById(R.id.contacts_user_info_sendmsg).isShown());
        assertTrue(BlacklistManager.getInstance().existsByArchiveId(bobId));

        final Me_Black_List blacklist = start(Me_Black_List.class, new Intent()); // Me_IM_SettingActivity's blacklist row
        final ListView rows = (ListView) blacklist.findViewById(R.id.lv_list);
        // The freshly registered user has blocked only bob, so the list holds exactly one row.
        assertEquals(1, rows.getAdapter().getCount());
        // Calls the long-click listener directly for the first row, then confirms the removal
        // dialog.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        Menus.confirm();
        until(() -> rows.getAdapter().getCount() == 0);
        assertTrue(blacklist.findViewById(R.id.tv_list_empty).isShown());
        assertFalse(BlacklistManager.getInstance().existsByArchiveId(bobId));
    }

    /**
     * Carol and a third user each make the same call with bob's archiveId. Before the third user
     * makes it, bob's profile shows no common-friends row; afterwards carol's profile lists bob as
     * the one common friend.
     */
    @Test
    public void commonFriendsOfAProfileListTheSharedFriend() throws Exception {
        String bobId = register(newPhone());
        JsonObject open = new JsonObject();
        open.addProperty("isPass", "0"); // bob lets anyone add him
        StandInServers.call("002012", open);
        JsonObject bob = new JsonObject();
        bob.addProperty("archiveId", bobId);
        String carolId = register(newPhone());
        // Runs as carol, who is signed in after her register.
        StandInServers.call("006001", bob);
        register(newPhone());
        final Contacts_UserInfo_V2 stranger = start(Contacts_UserInfo_V2.class, new Intent().putExtra("archiveId", bobId));
        until(() -> stranger.findViewById(R.id.contacts_user_info_addcontacts).isShown());
        assertFalse(stranger.findViewById(R.id.rl_common_friends).isShown()); // no friend in common yet
        // The same call is now made as the newest user, the one who opens carol's profile below.
        StandInServers.call("006001", bob);

        final Contacts_UserInfo_V2 card = start(Contacts_UserInfo_V2.class, new Intent().putExtra("archiveId", carolId));
        until(() -> card.findViewById(R.id.rl_common_friends).isShown());
        assertEquals("1位共同好友", ((TextView) card.findViewById(R.id.common_friends_text)).getText().toString());
        card.findViewById(R.id.rl_common_friends).performClick();
        CommonFriendsActivity common = open(card, CommonFriendsActivity.class);
        // The pull-to-refresh wrapper holds the real GridView, reached through getRefreshableView.
        final GridView grid = ((PullToRefreshGridView) common.findViewById(R.id.gv_circle_details_praise_gridview)).getRefreshableView();
        // Waiting on the child count as well as the adapter count makes sure the cell view exists
        // before it is clicked.
        until(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        assertEquals(bobId, started(common, Contacts_UserInfo_V2.class).getStringExtra("archiveId"));
    }

    /** A new user with no friends opens the common friends of Demo Two and sees the empty state, not endless loading. */
    @Test
    public void commonFriendsWithNoneInCommonShowTheEmptyState() throws Exception {
        register(newPhone());
        // The new user shares no friend with that archiveId, so the screen must settle on the
        // default empty text.
        final CommonFriendsActivity common = start(CommonFriendsActivity.class, new Intent().putExtra("archiveId", "10002")); // a profile's common-friends row
        final TextView shown = (TextView) common.findViewById(R.id.ll_empty_view).findViewById(R.id.common_empty_text);
        until(() -> app.getString(R.string.vx_empty_default).equals(shown.getText().toString()));
    }

    /**
     * Grants the contacts permission and serves one phone-book row for the phone content URI
     * through Fixtures.Media. The number carries a "+86 " prefix, yet the tests below still expect
     * it to be matched to the plain 11-digit phone that was registered.
     */
    static void phoneBook(String name, String phone) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Map<String, Object> row = new HashMap<>();
        row.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+86 " + phone);
        Fixtures.Media.serve(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, Collections.singletonList(row));
    }

    /**
     * Alice's phone book holds bob's number before bob registers. Once he does, a push reaches
     * alice and her friend list offers the new phone-book friend.
     */
    @Test
    public void phoneBookNumberThatRegistersLaterIsPushedAndShownOnTheFriendList() throws Exception {
        String bobPhone = newPhone(), alicePhone = newPhone();
        register(alicePhone);
        phoneBook("老张", bobPhone);
        final Phone_Contacts phoneBook = start(Phone_Contacts.class, new Intent());
        until(() -> text(phoneBook.findViewById(R.id.phone_contacts_list), "邀请") != null); // not on the app yet

        register(bobPhone);
        // Bob's register signed him in, so alice signs in again before connecting to receive the
        // push.
        StandInServers.login(app, alicePhone, "123456");
        ChatConnection.getInstance().connect();
        try {
            // The push counts as arrived once the preference "c1" holds bob's number.
            until(() -> bobPhone.equals(PreferenceUtil.getString("c1", "")));
        } finally {
            ChatConnection.getInstance().closeConnection();
        }
        final ContactsListActivity list = start(ContactsListActivity.class, new Intent());
        // The friend list shows the new phone-book row with a count of one. Following it, the row
        // now carries the add text instead of the invite text.
        assertTrue(list.findViewById(R.id.conatcts_new_phone_layout).isShown());
        assertEquals("1", ((TextView) list.findViewById(R.id.conatcts_new_phone_number)).getText().toString());
        list.findViewById(R.id.conatcts_new_phone_layout).performClick();
        final Phone_Contacts offered = open(list, Phone_Contacts.class);
        until(() -> text(offered.findViewById(R.id.phone_contacts_list), "添加") != null);
    }

    /**
     * Bob verifies new friends, so adding him from the phone book must open the verification
     * screen with his archiveId and the phone-book name.
     */
    @Test
    public void phoneBookFriendWhoUsesTheAppIsOfferedAndAskedForVerification() throws Exception {
        String bobPhone = newPhone();
        String bobId = register(bobPhone);
        JsonObject verifying = new JsonObject();
        verifying.addProperty("isPass", "1"); // bob asks to verify new friends
        StandInServers.call("002012", verifying);
        register(newPhone());
        phoneBook("老张", bobPhone);

        final Phone_Contacts phoneBook = start(Phone_Contacts.class, new Intent()); // AddNewFriedns' phone-book row
        final ListView rows = (ListView) phoneBook.findViewById(R.id.phone_contacts_list);
        until(() -> text(rows, "添加") != null);
        ((EditText) phoneBook.findViewById(R.id.edtMessageSearch)).setText("nobody");
        // Filtering is synchronous: a query matching nothing empties the list at once, and a query
        // matching part of the name brings the row back.
        assertEquals(0, rows.getAdapter().getCount());
        ((EditText) phoneBook.findViewById(R.id.edtMessageSearch)).setText("老");
        until(() -> text(rows, "添加") != null);
        while (shadowOf(phoneBook).getNextStartedActivity() != null) ; // the permission request
        text(rows, "添加").performClick();
        until(() -> shadowOf(phoneBook).peekNextStartedActivity() != null);
        Intent verify = started(phoneBook, AddFriendsVerification.class);
        assertEquals(bobId, verify.getStringExtra("archiveld"));
        assertEquals("老张", verify.getStringExtra("contactsName"));
    }
}
