package com.dorravex.OAConnect.UI.search;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.IM.ChatActivity;
import com.dorravex.OAConnect.UI.IM.GroupChatActivity;
import com.dorravex.OAConnect.UI.contacts.ContactsJobsTest;
import com.dorravex.OAConnect.UI.contacts.ContactsListActivity;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.dorravex.OAConnect.testsupport.TwoPhones;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static com.dorravex.OAConnect.testsupport.Screens.open;
import static com.dorravex.OAConnect.testsupport.Screens.started;
import static com.dorravex.OAConnect.testsupport.Screens.text;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The local search: friends and groups from the contact list, chat records from the messages tab, each hit opening its chat. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * Servers start once per class; start() returns at once when an earlier class in the same run
     * has already started them.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    /** Clicks the result row showing label. */
    static void pick(ListView hits, String label) throws Exception {
        // Results are filled in asynchronously, so the label must be shown before it is looked up.
        until(() -> text(hits, label) != null);
        View row = text(hits, label);
        while (row.getParent() != hits) row = (View) row.getParent();
        int at = hits.getPositionForView(row);
        hits.performItemClick(row, at, at);
    }

    @Test
    public void contactListSearchFindsAFriendAndAGroupAndOpensTheirChats() throws Exception {
        TwoPhones phones = new TwoPhones(); // Demo One in front, connected
        try {
            NxinChatMessage create = new NxinChatMessage(); // a group made as ChatCreateGroupActivity_V3 makes one
            create.setHost(ServerConfig.COMPONENT_HOST);
            create.setMsgType(NxinChatMessageTypeEnum.create);
            create.setRoomName("养猪交流群");
            create.setFromJid(phones.alice.login.getJID());
            create.setToJidList(phones.bob.login.getJID());
            create.setContent("Demo One创建了养猪交流群群");
            // send must report success for the create message; the group then reaches the local
            // ChatRoomDal asynchronously, which the wait checks by searching for its name.
            assertTrue(NxinMessageSender.send(create));
            until(() -> !ChatRoomDal.getInstance().search("养猪交流群").isEmpty());
        } finally {
            phones.close();
        }
        // The room id is taken from the first local search hit after the wait, to compare with the
        // extra GroupChatActivity receives.
        String roomId = ChatRoomDal.getInstance().search("养猪交流群").get(0).getroom_roomid();

        final ContactsListActivity contacts = Robolectric.buildActivity(ContactsListActivity.class).setup().get(); // FragmentMsg's contacts button
        // A pull-to-refresh loads the friend list from the server; the wait for the friend's row
        // makes sure the list the search reads from is filled.
        ContactsJobsTest.pull((PtrFrameLayout) contacts.findViewById(R.id.pr));
        until(() -> text(contacts.findViewById(R.id.Contacts_listView_V2), "Demo Two") != null);
        contacts.findViewById(R.id.bar_right).performClick();
        SearchActivity search = open(contacts, SearchActivity.class);
        EditText box = (EditText) search.findViewById(R.id.et_search);
        ListView hits = (ListView) search.findViewById(R.id.lv_search);
        View none = search.findViewById(R.id.tv_search_empty);

        // A query with no match shows the empty view over an empty adapter, while a blank query of
        // one space leaves the adapter empty but hides the empty view, so whitespace is treated as
        // no search at all.
        box.setText("没有这个人");
        assertTrue(none.isShown());
        assertEquals(0, hits.getAdapter().getCount());
        box.setText(" ");
        assertFalse(none.isShown());
        assertEquals(0, hits.getAdapter().getCount());

        // The lower-case query must still find the capitalised name, and the hit must be shown
        // together with its section header.
        box.setText("demo");
        pick(hits, "Demo Two");
        assertTrue(text(hits, "好友") != null);
        // A friend hit starts ChatActivity with the friend's JID as the toJid extra.
        assertEquals("u10002@im.example", started(search, ChatActivity.class).getStringExtra("toJid"));

        box.setText("养猪");
        // A partial group name finds the group, whose hit starts GroupChatActivity with the room
        // id read earlier.
        pick(hits, "养猪交流群");
        assertTrue(text(hits, "群组") != null);
        assertEquals(roomId, started(search, GroupChatActivity.class).getStringExtra("chatRoomID"));
    }

    @Test
    public void messageFoundFromTheMessagesTabOpensItsChatAtThatMessage() throws Exception {
        TwoPhones phones = new TwoPhones();
        try {
            String bob = phones.bob.login.getJID();
            // The chat screen is opened on the receiver's JID; both messages go through its tool
            // box as typed text and the send button.
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("toJid", bob)).setup().get();
            phones.toBob(() -> {
                for (String said : new String[]{"good morning", "pig price 3.2"}) {
                    ((EditText) chat.findViewById(R.id.tool_box_edit)).setText(said);
                    chat.findViewById(R.id.tool_box_send).performClick();
                }
                // The wait holds until at least two messages are listed and the newest one is the
                // second text sent.
                until(() -> chat.messageList.size() > 1 && "pig price 3.2".equals(chat.messageList.get(chat.messageList.size() - 1).getmsg_content()));
            });
            String last = chat.messageList.get(chat.messageList.size() - 1).getmsg_msgid();
            until(() -> ChatMessageManager.getInstance().getMessageByMsgId(last) != null); // both reached bob, who sends receipts
            phones.show(phones.alice);

            // MainActivity starts as from the home source; clicking rl1 switches tabs, and the
            // tab's search button only exists after that switch, hence the wait before clicking
            // it.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("source", "home")).setup().get();
            main.findViewById(R.id.rl1).performClick();
            until(() -> main.findViewById(R.id.bar_main_chatmsglist_btn2) != null);
            main.findViewById(R.id.bar_main_chatmsglist_btn2).performClick();
            SearchActivity search = open(main, SearchActivity.class);
            ((EditText) search.findViewById(R.id.et_search)).setText("price");
            ListView hits = (ListView) search.findViewById(R.id.lv_search);
            until(() -> text(hits, "聊天记录") != null && text(hits, "1条相关聊天记录") != null);
            pick(hits, "Demo Two");

            Intent toChat = started(search, ChatActivity.class);
            assertEquals(bob, toChat.getStringExtra("toJid"));
            // The started intent is used unchanged, so whatever it carries besides toJid decides
            // where the chat opens.
            ChatActivity found = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
            until(() -> !found.messageList.isEmpty());
            StringBuilder shown = new StringBuilder();
            // Messages with empty content are skipped; every remaining text is joined with a bar,
            // so exactly the found message gives one entry.
            for (BaseChatMessage m : found.messageList) if (!TextUtils.isEmpty(m.getmsg_content())) shown.append(m.getmsg_content()).append('|');
            assertEquals("pig price 3.2|", shown.toString()); // opened at the found message, not at the newest page
        } finally {
            phones.close();
        }
    }
}
