/*
 * End-to-end group chat tests between two users held by TwoPhones, driven from alice's
 * MainActivity on the messages tab. Before each test, MainActivity waits until bob appears in
 * alice's contacts and then opens that tab. The helpers chain screens by hand: plusMenu picks a
 * menu entry, pickBob ticks bob in the friend picker and returns its result, and groupWithBob
 * creates the room inside phones.toBob. After that, phones.show decides which user's copy the
 * singleton managers are read for. Sends are confirmed by polling the message state, and receipt
 * is confirmed through the managers after switching to bob.
 */
package com.dorravex.OAConnect.UI.group;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.GroupChatMessageManager;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.IM.ChatGroupMsgSendActivity;
import com.dorravex.OAConnect.UI.IM.FileUpActivity;
import com.dorravex.OAConnect.UI.IM.GroupChatActivity;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.testsupport.Menus;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.dorravex.OAConnect.testsupport.TwoPhones;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.dorravex.OAConnect.testsupport.Screens.open;
import static com.dorravex.OAConnect.testsupport.Screens.text;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From alice's messages tab: a new group with bob that she messages, and one text sent to many; bob's phone gets them (and notifies them); she shares a file in the group. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatJobsTest {
    /**
     * Made fresh in start for every test and closed after it.
     */
    TwoPhones phones;
    /**
     * The screen every helper starts from; it is rebuilt per test.
     */
    MainActivity main;

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @Before
    public void start() throws Exception {
        phones = new TwoPhones();
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        until(() -> ContactsManager.getInstance().existsByJid(phones.bob.login.getJID())); // the start's sync (001003)
        // Switches MainActivity to the messages tab, whose title bar holds the plus button that
        // plusMenu presses.
        main.findViewById(R.id.rl1).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void close() throws Exception {
        phones.close();
    }

    /**
     * Opens the plus menu and picks the entry whose text matches the given string resource,
     * because Menus.pick selects by displayed text.
     */
    void plusMenu(int item) {
        main.findViewById(R.id.bar_main_chatmsglist_btn3).performClick();
        Menus.pick(RuntimeEnvironment.getApplication().getString(item));
    }

    /** Ticks bob in the friend picker and confirms; the caller gets the picker's result. */
    void pickBob(android.app.Activity caller, Intent started) {
        // Consuming this entry keeps it from being returned by later open or started calls on the
        // caller.
        shadowOf(caller).getNextStartedActivity(); // the same start, as a plain one
        // The picker is built from the very intent the caller sent, so it sees the caller's extras
        // and the request can be matched when the result is delivered.
        ChatInviteFriActivity_V2 picker = Robolectric.buildActivity(ChatInviteFriActivity_V2.class, started).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.chatgroup_contacts_listView);
        // Only laid-out rows are children, so bob is ticked only if his row is on screen; his
        // adapter position is the first visible position plus the child index.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView jid = (TextView) row.findViewById(R.id.contacts_list_itemcode);
            // Rows without the code view are skipped by the null check, and only the row whose
            // code equals bob's JID is clicked.
            if (jid != null && phones.bob.login.getJID().equals(jid.getText().toString())) {
                list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
            }
        }
        picker.findViewById(R.id.bar_btn).performClick();
        // The picker's result code and intent are delivered to the caller through its shadow,
        // keyed by the original request intent, as if the picker had returned normally.
        shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Alice's new group with bob, made on the plus menu's create screen; the chat that screen opens. */
    GroupChatActivity groupWithBob() throws Exception {
        plusMenu(R.string.pop_build_group);
        ChatCreateGroupActivity_V3 create = open(main, ChatCreateGroupActivity_V3.class);
        GridView members = (GridView) create.findViewById(R.id.scrollViewGridView1);
        // The last grid cell is the "+" cell, so its index is the item count minus one; a null
        // view is enough for performItemClick here.
        members.performItemClick(null, members.getAdapter().getCount() - 1, 0); // the "+" cell
        pickBob(create, shadowOf(create).getNextStartedActivityForResult().intent);
        // The create click runs inside phones.toBob, so what the component sends to bob is
        // collected for his side.
        phones.toBob(() -> {
            create.findViewById(R.id.bar_btn).performClick();
            until(create::isFinishing); // the component made the room, and the screen opens its chat
        });
        // Done only when a notification exists and bob has nothing waiting, so bob's copy of the
        // room is complete before alice is shown again.
        until(() -> bar().size() > 0 && !phones.bob.hasWaiting()); // bob's phone: the new room
        phones.show(phones.alice);
        // The chat screen that create started once it finished; its intent carries the chatRoomID.
        return open(create, GroupChatActivity.class);
    }

    /**
     * Returns the shadow of the application's notification manager, shared by both users.
     */
    static ShadowNotificationManager bar() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The group files screen, from the chat's title menu. */
    static GroupFileActivity groupFiles(GroupChatActivity chat) {
        // The chat's right title button opens the menu that holds the group-files entry.
        chat.findViewById(R.id.bar_right).performClick();
        Menus.pick("群文件");
        return open(chat, GroupFileActivity.class);
    }

    @Test
    public void firstTextInAGroupWithNoHistoryIsListed() throws Exception {
        // Only the intent is kept from the first chat screen, so the chat can be rebuilt with the
        // same room.
        Intent reopen = groupWithBob().getIntent();
        // Deleting the room's stored messages makes the rebuilt chat start with no history, which
        // is the case this test covers.
        GroupChatMessageManager.getInstance().deleteRoomMessages(reopen.getStringExtra("chatRoomID"));
        GroupChatActivity group = Robolectric.buildActivity(GroupChatActivity.class, reopen).setup().get();
        ((EditText) group.findViewById(R.id.tool_box_edit)).setText("first words");
        group.findViewById(R.id.tool_box_send).performClick();
        ShadowLooper.idleMainLooper();
        // The newly sent text must appear as the last entry of messageList.
        assertEquals("first words", group.messageList.get(group.messageList.size() - 1).getmsg_content());
    }

    @Test
    public void newGroupWithBobIsMessagedAndBobReceivesIt() throws Exception {
        GroupChatActivity group = groupWithBob();
        String roomId = group.getIntent().getStringExtra("chatRoomID");

        ((EditText) group.findViewById(R.id.tool_box_edit)).setText("hello group");
        group.findViewById(R.id.tool_box_send).performClick();
        // Lets the UI work posted by the send run, so messageList already holds the new message.
        ShadowLooper.idleMainLooper();
        BaseChatMessage sent = group.messageList.get(group.messageList.size() - 1);
        until(() -> sent.getmsg_state() == 0); // the component's receipt

        // From here on, the managers are read for bob's side, where his received copy is looked up
        // by the same message id.
        phones.show(phones.bob);
        until(() -> GroupChatMessageManager.getInstance().findByMsgId(sent.getmsg_msgid()) != null);
        ChatRoomMessage got = GroupChatMessageManager.getInstance().findByMsgId(sent.getmsg_msgid());
        assertEquals("hello group", got.getmsg_content());
        assertEquals(roomId, got.getmsg_roomid());
        assertEquals(phones.alice.login.getJID(), got.getmsg_from());
        // The room record is polled separately, because it may be stored after the message itself.
        until(() -> ChatRoomDal.getInstance().findByRoomId(roomId) != null);
        until(() -> "Demo One:hello group".equals( // the notification names its sender
                String.valueOf(bar().getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
    }

    @Test
    public void groupSendReachesEveryChosenFriendButNeedsOne() throws Exception {
        plusMenu(R.string.pop_send_group_msg);
        ChatGroupMsgSendActivity send = open(main, ChatGroupMsgSendActivity.class);
        ((EditText) send.findViewById(R.id.s2_group_send_content)).setText("vaccine day tomorrow");
        // With text but no recipients, sending is refused with the no-user toast.
        send.findViewById(R.id.bar_btn).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.s2_group_send_no_user), ShadowToast.getTextOfLatestToast());

        // Picking the recipient and sending happen inside toBob, so the message reaches bob's
        // side.
        phones.toBob(() -> {
            send.findViewById(R.id.s2_group_send_users).performClick();
            pickBob(send, shadowOf(send).getNextStartedActivityForResult().intent);
            send.findViewById(R.id.bar_btn).performClick();
        });
        String alice = phones.alice.login.getJID(), bob = phones.bob.login.getJID();
        // getLatestMessage for the alice and bob pair is polled, because the group send is
        // delivered as a one-to-one message.
        until(() -> ChatMessageManager.getInstance().getLatestMessage(alice, bob) != null);
        ChatMessage got = ChatMessageManager.getInstance().getLatestMessage(alice, bob);
        assertEquals("vaccine day tomorrow", got.getmsg_content());
        assertEquals(alice, got.getmsg_from());
        // The group send is stored with source "1", unlike a message typed in a chat.
        assertEquals("1", got.getmsg_source());
    }

    @Test
    public void fileUploadedInGroupFilesIsSentToTheRoomAndListedInBobsGroupFiles() throws Exception {
        GroupChatActivity group = groupWithBob();
        // A small text file in the app's files directory, used as the upload.
        File doc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.txt");
        Files.write(doc.toPath(), "sow 40 pigs".getBytes("UTF-8"));
        GroupFileActivity files = groupFiles(group);
        files.findViewById(R.id.bar_btn).performClick();
        // The browse request is answered directly with result code 50104 and a filePath extra, so
        // the files screen then starts its upload screen.
        shadowOf(files).receiveResult(shadowOf(files).getNextStartedActivityForResult().intent, 50104, new Intent().putExtra("filePath", doc.getPath()));
        FileUpActivity up = open(files, FileUpActivity.class);
        up.findViewById(R.id.s2_file_up_send).performClick();
        until(up::isFinishing);
        // The upload's result goes back to the files screen by hand, which then finishes with its
        // own result.
        shadowOf(files).receiveResult(up.getIntent(), shadowOf(up).getResultCode(), shadowOf(up).getResultIntent());
        until(files::isFinishing); // back in the chat, with the upload as its result
        // The files screen's result goes to the chat, which sends the uploaded file as a room
        // message.
        shadowOf(group).receiveResult(files.getIntent(), shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        ShadowLooper.idleMainLooper();
        BaseChatMessage sent = group.messageList.get(group.messageList.size() - 1);
        until(() -> sent.getmsg_state() == 0); // the component's receipt

        phones.show(phones.bob);
        until(() -> GroupChatMessageManager.getInstance().findByMsgId(sent.getmsg_msgid()) != null);
        assertTrue(GroupChatMessageManager.getInstance().findByMsgId(sent.getmsg_msgid()).getmsg_content().contains("plan.txt"));

        // Bob's chat is built from the same intent, after phones.show switched to bob.
        GroupChatActivity bobsChat = Robolectric.buildActivity(GroupChatActivity.class, group.getIntent()).setup().get();
        ListView bobsFiles = (ListView) groupFiles(bobsChat).findViewById(R.id.s2_list);
        // Bob's files list must fill with the file's name.
        until(() -> text(bobsFiles, "plan.txt") != null); // the room's files from the server (002005)
    }
}
