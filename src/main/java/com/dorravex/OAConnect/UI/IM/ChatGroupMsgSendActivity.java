/*
 * Keeps the recipients as one comma-separated JID string, taken from the launch intent or the
 * picker's result, and shows them by contact name. On send, it splits that string into unique
 * trimmed JIDs and saves a local text message for each. It also queues one background task per
 * recipient to send that message over the network. It then stores one group-send record listing
 * all recipients, broadcasts a chat-list update and closes. The tasks may finish after the
 * activity does; a failed send sets its saved message's state to 1.
 */
package com.dorravex.OAConnect.UI.IM;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.bll.message.MessageFactory;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.GroupSendMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.threadpool.ThreadPoolManager;
import com.dorravex.OAConnect.Manager.threadpool.manager.ThreadTask;
import com.dorravex.OAConnect.Model.chat.groupsend.ChatGroupSendMessageModel;
import com.dorravex.OAConnect.Model.chat.groupsend.ChatGroupSendUserModel;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.UI.group.ChatInviteFriActivity_V2;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends one text to several contacts, each as a single-chat message, and records it as a group send.
 * Recipients come from ChatInviteFriActivity_V2 (result 10202, comma-separated "ChatRoom_toJIDList").
 */
public class ChatGroupMsgSendActivity extends BaseActivity {
    private TextView usersText;
    private EditText contentEdit;
    /**
     * Never null after setJidList; jids() derives the parsed list from it each time.
     */
    private String jidList = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_group_send);
        initTitleBarBtn(getString(R.string.s2_group_send_title), getString(R.string.s2_send));
        usersText = (TextView) findViewById(R.id.s2_group_send_users);
        contentEdit = (EditText) findViewById(R.id.s2_group_send_content);
        if (getIntent().getStringExtra("ChatGroupMsg") != null) {
            contentEdit.setText(getIntent().getStringExtra("ChatGroupMsg"));
        }
        // A missing extra becomes an empty string.
        setJidList(getIntent().getStringExtra("ChatRoom_toJIDList"));
        usersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChatInviteFriActivity_V2.class);
                intent.putExtra("ChatCreateGroupActivity", "ChatGroupMsgSendActivity");
                // Passes the current JIDs and the draft text to the picker along with the caller
                // tag.
                intent.putExtra("ChatRoom_toJIDList", jidList);
                intent.putExtra("ChatGroupMsg", contentEdit.getText().toString());
                startActivityForResult(intent, 10202);
            }
        });
        bar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * Trims each entry and drops empty entries and duplicates: " a, b,,a " gives [a, b], in
     * first-seen order.
     */
    private List<String> jids() {
        List<String> list = new ArrayList<String>();
        for (String jid : jidList.split(",")) {
            if (!TextUtils.isEmpty(jid.trim()) && !list.contains(jid.trim())) {
                list.add(jid.trim());
            }
        }
        return list;
    }

    private void setJidList(String value) {
        jidList = value == null ? "" : value;
        StringBuilder names = new StringBuilder();
        for (String jid : jids()) {
            Contacts_Model contact = ContactsManager.getInstance().findByJid(jid);
            // Names are joined with "、"; a JID with no contact is shown as the JID itself.
            names.append(names.length() > 0 ? "、" : "").append(contact != null ? contact.getContacts_showName() : jid);
        }
        // No recipients leaves the label blank.
        usersText.setText(names.length() > 0 ? getString(R.string.s2_group_send_users, names) : "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the result code 10202, not the request code.
        if (resultCode == 10202 && data != null) {
            setJidList(data.getStringExtra("ChatRoom_toJIDList"));
        }
    }

    private void send() {
        final String content = contentEdit.getText().toString();
        final List<String> jids = jids();
        // Recipients are checked before content. Whitespace-only content is rejected, but the text
        // is sent untrimmed.
        if (jids.isEmpty()) {
            ToastUtil.showToastRes(R.string.s2_group_send_no_user);
            return;
        }
        if (TextUtils.isEmpty(content.trim())) {
            ToastUtil.showToastRes(R.string.s2_group_send_no_content);
            return;
        }
        final String myJid = LoginConfigStore.loadLoginConfig().getJID();
        final MessageFactory factory = MessageFactory.getInstance();
        List<ChatGroupSendUserModel> users = new ArrayList<ChatGroupSendUserModel>();
        for (final String jid : jids) {
            // One id per recipient ties together the saved row, the network message and any
            // failure update.
            final String msgId = factory.createMsgId();
            // Saved locally before the send is queued, so the message exists even if sending
            // fails.
            ChatMessageManager.getInstance().saveMessageWithoutRefresh(factory.createChatMessage(msgId, myJid, jid, content,
                    NxinChatMessageTypeEnum.text, "", "", "", 0, "0", System.currentTimeMillis(), ""));
            ThreadTask task = new ThreadTask();
            task.setName("ChatGroupMsgSend_" + msgId);
            task.setCallback(new ThreadTask.TaskCallback() {
                @Override
                public void onRun() {
                    try {
                        factory.sendSingleMessage(factory.createSingleMessage(msgId, myJid, jid, NxinChatMessageTypeEnum.text, content, "", "", "", "", ""));
                    } catch (Exception e) {
                        AppLog.error(initTag() + " send: " + e);
                        ChatMessageManager.getInstance().updateState(msgId, 1);
                    }
                }
            });
            // The pool runs the task later, using the final values it captured.
            ThreadPoolManager.getInstance().addTask(task);
            ChatGroupSendUserModel user = new ChatGroupSendUserModel();
            Contacts_Model contact = ContactsManager.getInstance().findByJid(jid);
            user.setJid(jid);
            user.setNickName(contact != null ? contact.getContacts_showName() : jid);
            // A JID with no contact gets the JID as its nickname and an empty icon.
            user.setHeadIcon(contact != null ? contact.getHeadIcon() : "");
            users.add(user);
        }
        ChatGroupSendMessageModel model = new ChatGroupSendMessageModel();
        model.setMessagContent(content);
        model.setUserModelList(users);
        // The record's own time, separate from each message's timestamp.
        model.setSendTimer(System.currentTimeMillis());
        GroupSendMessageManager.getInstance().insert(model);
        // A single broadcast after all messages are saved.
        EventBroadcaster.sendChatMessageListUpdateEvent();
        ToastUtil.showToastRes(R.string.chat_send_msg_success);
        finish();
    }
}
