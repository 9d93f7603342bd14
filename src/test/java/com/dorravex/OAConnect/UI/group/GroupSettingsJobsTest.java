/*
 * Robolectric tests for the group info screen of a group alice creates with TwoPhones. Before each
 * test, the third user is made addable, alice befriends him, MainActivity waits until both friends
 * are synced, and then the messages tab opens. groupWith drives the plus menu, the create screen
 * and the picker helper, and info opens the chat's group-details menu. The tests cover the three
 * switches (pin, do-not-disturb, member names) as seen in alice's conversation list, her
 * notifications and her chat rows. They then cover inviting a friend and bob quitting, checked
 * both on his lists and against the server's 002005 reply.
 */
package com.dorravex.OAConnect.UI.group;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.GroupChatMessageManager;
import com.dorravex.OAConnect.Manager.bll.message.MessageFactory;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.IM.GroupChatActivity;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.im.ChatConnection;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.testsupport.Menus;
import com.dorravex.OAConnect.testsupport.Screens;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.dorravex.OAConnect.testsupport.TwoPhones;
import com.google.gson.JsonObject;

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

import static com.dorravex.OAConnect.testsupport.Screens.open;
import static com.dorravex.OAConnect.testsupport.Screens.text;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group info screen of a group alice made: its three switches, inviting a friend, and a member quitting. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsJobsTest {
    /**
     * Made after the third user's setup in start, and closed after each test.
     */
    TwoPhones phones;
    MainActivity main;

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    /**
     * Builds a JSON object with a single string property, the argument shape StandInServers.call
     * takes here.
     */
    static JsonObject attrs(String name, String value) {
        JsonObject at = new JsonObject();
        at.addProperty(name, value);
        return at;
    }

    @Before
    public void start() throws Exception {
        // The third user logs in first, so the 002012 call below is made as him.
        StandInServers.login(RuntimeEnvironment.getApplication(), "13800000003", "123456");
        StandInServers.call("002012", attrs("isPass", "0")); // anyone may add the third user (his privacy setting)
        // The call after this is the befriending request, which is alice's, so TwoPhones must come
        // before it.
        phones = new TwoPhones();
        StandInServers.call("006001", attrs("archiveId", "10003")); // alice befriends him, for the invite
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
        // The invite test picks from both friends, so both JIDs must be in alice's contacts before
        // the tab opens.
        until(() -> ContactsManager.getInstance().existsByJid(phones.bob.login.getJID()) && ContactsManager.getInstance().existsByJid("u10003@im.example"));
        main.findViewById(R.id.rl1).performClick();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void close() throws Exception {
        phones.close();
        Screens.forgetSubscribers();
    }

    /** Ticks the friend shown under this name in the picker the caller's "+" cell started for a result, and confirms. */
    static void pickFriend(Activity caller, String name) {
        GridView members = (GridView) caller.findViewById(R.id.scrollViewGridView1);
        // The picker opens from the caller's "+" cell, the grid's last item.
        members.performItemClick(null, members.getAdapter().getCount() - 1, 0); // the "+" cell
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        // Consumed so it is not returned by later open calls on the caller.
        shadowOf(caller).getNextStartedActivity(); // the same start, as a plain one
        ChatInviteFriActivity_V2 picker = Robolectric.buildActivity(ChatInviteFriActivity_V2.class, started).setup().get();
        ListView friends = (ListView) picker.findViewById(R.id.chatgroup_contacts_listView);
        // The row is the parent of the TextView that shows the name, and its adapter position
        // comes from getPositionForView.
        View row = (View) text(friends, name).getParent();
        friends.performItemClick(row, friends.getPositionForView(row), 0);
        picker.findViewById(R.id.bar_btn).performClick();
        // The result goes back through the original request intent, so the caller handles it under
        // the same request code.
        shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Alice makes a group with this friend from her messages tab's plus menu; the group's chat it opens. */
    GroupChatActivity groupWith(String friend) throws Exception {
        main.findViewById(R.id.bar_main_chatmsglist_btn3).performClick();
        Menus.pick(main.getString(R.string.pop_build_group));
        ChatCreateGroupActivity_V3 create = open(main, ChatCreateGroupActivity_V3.class);
        pickFriend(create, friend);
        create.findViewById(R.id.bar_btn).performClick();
        // The create screen finishes after the component made the room, and then opens the room's
        // chat.
        until(create::isFinishing);
        return open(create, GroupChatActivity.class);
    }

    /** The group chat's "群详情" menu. */
    static ChatCreateGroupActivity_V3 info(GroupChatActivity chat) {
        // The chat's right title button opens the menu that holds the group-details entry.
        chat.findViewById(R.id.bar_right).performClick();
        Menus.pick("群详情");
        return open(chat, ChatCreateGroupActivity_V3.class);
    }

    /** The list row showing this text. */
    static View row(ListView list, String shown) {
        // Climbs from the matching TextView until its parent is the list, so the list's direct
        // child is returned, or null if no row shows the text.
        View v = text(list, shown);
        while (v != null && v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    @Test
    public void switchesPinTheGroupSilenceItAndHideOrShowMemberNames() throws Exception {
        GroupChatActivity chat = groupWith("Demo Two");
        String roomId = chat.getIntent().getStringExtra("chatRoomID");
        NotificationManager notes = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The creation notification is posted under the room id's hashCode.
        assertNotNull(shadowOf(notes).getNotification(roomId.hashCode())); // the new group was announced
        // A chat message from another user to alice, stamped one minute ahead, so it sorts as the
        // newest conversation.
        ChatMessageManager.getInstance().saveMessage(MessageFactory.getInstance().createChatMessage(MessageFactory.getInstance().createMsgId(), "farmer@im.example",
                phones.alice.login.getJID(), "seed arrived", NxinChatMessageTypeEnum.text, "", "", "", 0, "", System.currentTimeMillis() + 60000, "0KB"));
        ListView conversations = (ListView) main.findViewById(R.id.lsvchatMessageListViewMainV2);
        // Child 0 is the ad, so the newest conversation sits at child 1.
        until(() -> text(conversations.getChildAt(1), "seed arrived") != null); // the newer chat leads, under the ad

        ChatCreateGroupActivity_V3 info = info(chat);
        info.findViewById(R.id.slideswitch1).performClick(); // pin to top
        // Once the group is pinned it takes child 1, which pushes the newer chat down to child 2.
        until(() -> text(conversations.getChildAt(2), "seed arrived") != null);
        info.findViewById(R.id.slideswitch2).performClick(); // do not disturb, agreed by the component
        // The do-not-disturb change succeeds only after the component replies, so its toast is
        // polled for.
        until(() -> "群组免打扰设置成功".equals(ShadowToast.getTextOfLatestToast()));
        info.findViewById(R.id.slideswitch3).performClick(); // member names off

        phones.show(phones.bob);
        until(() -> ChatRoomDal.getInstance().findByRoomId(roomId) != null);
        // Bob opens the same room by id, after phones.show switched the managers to his side.
        GroupChatActivity bobChat = Robolectric.buildActivity(GroupChatActivity.class, new Intent().putExtra("chatRoomID", roomId)).setup().get();
        ((EditText) bobChat.findViewById(R.id.tool_box_edit)).setText("pigs are out");
        bobChat.findViewById(R.id.tool_box_send).performClick();
        ShadowLooper.idleMainLooper();
        String id = bobChat.messageList.get(bobChat.messageList.size() - 1).getmsg_msgid();
        // Alice's phone must hold bob's message before she is shown, so its arrival happens while
        // she is active.
        until(phones.alice::hasWaiting);
        notes.cancelAll(); // what both phones showed so far
        phones.show(phones.alice);
        until(() -> GroupChatMessageManager.getInstance().findByMsgId(id) != null);
        synchronized (ChatConnection.getInstance()) { // its handling of that message, notification included, is over
            // With do-not-disturb on, handling bob's message must post no notification.
            assertEquals(0, shadowOf(notes).size());
        }

        // Alice's chat is rebuilt so the member-names switch applies to the rows shown for bob's
        // message.
        GroupChatActivity again = Robolectric.buildActivity(GroupChatActivity.class, new Intent().putExtra("chatRoomID", roomId)).setup().get();
        ListView rows = (ListView) again.findViewById(R.id.chat_list);
        until(() -> row(rows, "pigs are out") != null);
        // With member names off, the nickname view of another member's row is GONE.
        assertEquals(View.GONE, row(rows, "pigs are out").findViewById(R.id.chat_friend_nickname).getVisibility());
        info.findViewById(R.id.slideswitch3).performClick(); // member names on
        // Turning names back on updates the open chat's rows, so the nickname is polled until
        // shown.
        until(() -> row(rows, "pigs are out").findViewById(R.id.chat_friend_nickname).isShown());
        assertEquals("Demo Two", ((TextView) row(rows, "pigs are out").findViewById(R.id.chat_friend_nickname)).getText().toString());
    }

    @Test
    public void friendInvitedFromTheGroupInfoBecomesAMemberAndGetsTheRoom() throws Exception {
        GroupChatActivity chat = groupWith("Demo Three");
        String roomId = chat.getIntent().getStringExtra("chatRoomID");
        ChatCreateGroupActivity_V3 info = info(chat);
        // Waits for both members to load before inviting, so the picker's result extends a known
        // list.
        until(() -> "全部群成员(2)".equals(((TextView) info.findViewById(R.id.group_all_member_textview)).getText().toString()));
        pickFriend(info, "Demo Two");
        info.findViewById(R.id.bar_btn).performClick();
        // The info screen finishes once the component's invite reply arrives.
        until(info::isFinishing); // the component's invite came back
        // The server's member list for the room must include bob's JID after the invite.
        String people = StandInServers.call("002005", attrs("roomId", roomId)).domains.getAsJsonArray("peopleList").toString();
        assertTrue(people.contains(phones.bob.login.getJID()));
        // The info screen is opened again, so the member count and list reload from the new state.
        ChatCreateGroupActivity_V3 reopened = info(chat);
        reopened.findViewById(R.id.group_all_member_layout).performClick();
        ChatRoomMemberActivity members = open(reopened, ChatRoomMemberActivity.class);
        until(() -> text(members.findViewById(R.id.chatroom_member_listView), "Demo Two") != null);

        phones.show(phones.bob);
        // Bob's side needs both the room and its conversation entry before the invite notice can
        // be read.
        until(() -> ChatRoomDal.getInstance().findByRoomId(roomId) != null && ChatMessageListManager.getInstance().getByRoomId(roomId) != null);
        assertEquals("Demo One邀请Demo Two加入Demo One,D群", ChatMessageListManager.getInstance().getByRoomId(roomId).getmsgList_content());
    }

    @Test
    public void memberQuittingFromTheGroupInfoLeavesHisListsAndTheServer() throws Exception {
        // The topic is read from alice's stored room right after creation, so it matches the row
        // bob will look for.
        String roomId = groupWith("Demo Two").getIntent().getStringExtra("chatRoomID"), topic = ChatRoomDal.getInstance().findByRoomId(roomId).getroom_topic();
        phones.show(phones.bob);
        until(() -> ChatRoomDal.getInstance().findByRoomId(roomId) != null && ChatMessageListManager.getInstance().getByRoomId(roomId) != null);
        // Bob's group list is built after his side is shown, so it lists the new room.
        ChatRoomList groups = Robolectric.buildActivity(ChatRoomList.class, new Intent()).setup().get(); // contacts' "my groups"
        ListView rooms = (ListView) groups.findViewById(R.id.room_list);
        View room = row(rooms, topic);
        rooms.performItemClick(room, rooms.getPositionForView(room), 0);
        ChatCreateGroupActivity_V3 info = info(open(groups, GroupChatActivity.class));
        Button quit = (Button) info.findViewById(R.id.chatroom_quit_chatroom);
        // The quit button's text shows that bob is a member, not the owner.
        assertEquals("退出群组", quit.getText().toString()); // not the owner's "解散群组"
        quit.performClick();
        // Quitting needs the confirmation dialog, which Menus.confirm accepts.
        Menus.confirm();
        until(info::isFinishing);
        assertEquals("退出群组成功", ShadowToast.getTextOfLatestToast());
        // After quitting, the room drops out of bob's open group list and out of his conversation
        // list.
        until(() -> text(rooms, topic) == null);
        assertNull(ChatMessageListManager.getInstance().getByRoomId(roomId));
        // Asked for the room's members, the server now answers with the not-a-member message.
        assertEquals("您不是房间成员", StandInServers.call("002005", attrs("roomId", roomId)).message);
    }
}
