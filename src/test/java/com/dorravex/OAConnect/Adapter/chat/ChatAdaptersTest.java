package com.dorravex.OAConnect.Adapter.chat;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.Fixtures;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageListManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatMessageList;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatAdaptersTest {
    private Activity activity;
    private ListView parent;

    @Before
    public void setUp() {
        Fixtures.login("me");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new ListView(activity);
    }

    private static ChatMessage message(String source, NxinChatMessageTypeEnum type, String content) {
        ChatMessage m = new ChatMessage();
        m.setmsg_msgid("id" + content);
        m.setmsg_source(source);
        m.setmsg_msgtype(type);
        m.setmsg_content(content);
        m.setmsg_from("0".equals(source) ? "me@im.example" : "ann@im.example");
        m.setmsg_property("");
        m.setmsg_datetime(System.currentTimeMillis() - 24 * 3600 * 1000L);
        return m;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void chatAdapterPicksTheRowForEachMessageType() {
        ChatMessage failed = message("0", NxinChatMessageTypeEnum.text, "你好");
        failed.setmsg_state(1);
        List<BaseChatMessage> list = new ArrayList<>();
        list.add(message("2", null, "time"));
        list.add(failed);
        list.add(message("1", NxinChatMessageTypeEnum.text, "在吗"));
        list.add(message("1", null, "?"));
        ChatAdapter adapter = new ChatAdapter(activity, parent, new Handler());
        adapter.changeList(list, new HashMap<String, String>());

        assertTrue(text(adapter.getView(0, null, parent), R.id.txtTime).startsWith("昨天 "));
        View sent = adapter.getView(1, null, parent);
        assertEquals("你好", text(sent, R.id.chat_content));
        assertEquals(View.VISIBLE, sent.findViewById(R.id.chat_send_error).getVisibility());
        View received = adapter.getView(2, null, parent);
        assertEquals("在吗", text(received, R.id.chat_content));
        assertNull(received.findViewById(R.id.chat_send_error));
        assertEquals("消息不支持", text(adapter.getView(3, null, parent), R.id.txtTime));
    }

    private static void receive(String peer, String content, long time) {
        ChatMessage m = message("1", NxinChatMessageTypeEnum.text, content);
        m.setmsg_msgid(peer + time);
        m.setmsg_from(peer + "@im.example");
        m.setmsg_to("me@im.example");
        m.setmsg_datetime(time);
        ChatMessageManager.getInstance().saveMessage(m);
    }

    @Test
    public void conversationListShowsPinnedFirstWithUnreadCounts() {
        receive("amy", "早", 1000);
        receive("bob", "晚", 3000);
        receive("bob", "晚安", 4000);
        // pin amy's chat as FragmentMsg.toggleTop does
        ChatMessageList amy = ChatMessageListManager.getInstance().getChatListModel("me@im.example", "amy@im.example");
        amy.setmsgList_top(0);
        amy.setMsgList_topTimer(System.currentTimeMillis());
        ChatMessageListManager.getInstance().updateTop(amy);

        ChatMsgListAdapter adapter = new ChatMsgListAdapter(activity, ChatMessageListManager.getInstance().getChatMessageLists());
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, parent);
        assertEquals("早", text(first, R.id.chat_msg_list_item_content));
        assertEquals("1", text(first, R.id.chat_msg_list_item_unread));
        assertEquals(activity.getColor(R.color.vx_top_bg), ((ColorDrawable) first.getBackground()).getColor());
        View second = adapter.getView(1, null, parent);
        assertEquals("晚安", text(second, R.id.chat_msg_list_item_content));
        assertEquals("2", text(second, R.id.chat_msg_list_item_unread));
        assertEquals(activity.getColor(R.color.vx_white), ((ColorDrawable) second.getBackground()).getColor());
    }
}
