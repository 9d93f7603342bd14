/*
 * Turns an incoming chat packet and its already-parsed field map into a ChatMessage, stores it
 * through ChatMessageManager, broadcasts it to the app, and applies contact side effects for
 * friend-verification and friend-removal commands. buildChatMessage produces the ChatMessage that
 * saveMessage, sendUpdateBroadcast and handleChatMessage each take. One lazily created instance is
 * shared through getInstance. Its broadcasts go through the application context captured when that
 * instance is made.
 */
package com.dorravex.OAConnect.Manager.bll.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.dorravex.OAConnect.Data.SynchronousDataStateEnum;
import com.dorravex.OAConnect.Data.config.ChatConstants;
import com.dorravex.OAConnect.Manager.business.AddFriendsManager;
import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.comm.BroadcastManager;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.im.message.DBNMsgTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class ChatMessageHandler {
    /**
     * Only sendUpdateBroadcast uses this field, and it replaces it with a fresh Intent on every
     * call.
     */
    Intent intent;

    static ChatMessageHandler instance;

    /**
     * Read once at construction, so later changes to GlobalApplication.globalContext are not seen
     * by this instance.
     */
    private Context context = GlobalApplication.globalContext;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static ChatMessageHandler getInstance() {
        if (instance == null) {
            instance = new ChatMessageHandler();
        }
        return instance;
    }

    /**
     * 构建消息对象
     */
    @SuppressLint("SimpleDateFormat")
    public ChatMessage buildChatMessage(HashMap<String, String> chatMap, Packet packet) {
        // The packet must be a Smack Message, otherwise this cast throws ClassCastException.
        final Message message = (Message) packet;
        final ChatMessage chatMsg = new ChatMessage();
        chatMsg.setmsg_msgid(message.getPacketID());
        chatMsg.setmsg_from(StringUtil.removeResource(message.getFrom()));
        chatMsg.setmsg_to(StringUtil.removeResource(message.getTo()));
        chatMsg.setmsg_content(chatMap.get("content"));
        // "type" must be present and decimal text; Integer.parseInt throws NumberFormatException
        // on null or non-numeric values before any later field is set.
        chatMsg.setmsg_msgtype(NxinChatMessageTypeEnum.setNxinChatMessageType(Integer
                .parseInt(chatMap.get("type"))));
        chatMsg.setmsg_property(chatMap.get("property"));
        chatMsg.setmsg_url(chatMap.get("url"));
        chatMsg.setmsg_source("1");
        // The two enums are compared by constant name: audio gets state 2, img gets state 0, and
        // every other type keeps ChatMessage's default state.
        if (chatMsg.getmsg_msgtype().toString().equals(DBNMsgTypeEnum.audio.toString())) {
            chatMsg.setmsg_state(2);
        }
        if (chatMsg.getmsg_msgtype().toString().equals(DBNMsgTypeEnum.img.toString())) {
            chatMsg.setmsg_state(0);
        }
        // A missing stamp falls back to the local clock in milliseconds, but a present non-numeric
        // stamp throws NumberFormatException.
        if (chatMap.get("stamp") != null) {
            chatMsg.setmsg_datetime(Long.parseLong(chatMap.get("stamp")));
        } else {
            chatMsg.setmsg_datetime(System.currentTimeMillis());
        }
        chatMsg.setmsg_isRead("0");

        String isOwn = chatMap.get("isOwn");
        // Only the exact lowercase string "true" marks the message as our own; null, "TRUE" or any
        // other text gives false.
        if (isOwn != null && isOwn.equals("true")) {// 如果是自己发的
            chatMsg.setIsOwn(true);
        } else {
            chatMsg.setIsOwn(false);
        }
        // Ordinary message kinds are all stored under the name of the msg constant, while command
        // kinds such as verified or delfriend keep their own getName() value.
        if (chatMsg.getmsg_msgtype().isMessage()) {
            chatMsg.setmsg_type(NxinChatMessageTypeEnum.msg.toString());
        } else {
            chatMsg.setmsg_type(chatMsg.getmsg_msgtype().getName());
        }
        // extra and isJoined are copied only when present, so otherwise these fields keep whatever
        // ChatMessage starts with.
        if (chatMap.get("extra") != null) { // 添加或删除好友人的jid
            chatMsg.setmsg_extra(chatMap.get("extra"));
        }

        if (chatMap.get("isJoined") != null) {
            chatMsg.setmsg_isJoined(chatMap.get("isJoined"));
        }

        // Missing size defaults to "0KB" and missing ratio to SCREEN_RATIO_TEXT, the same defaults
        // PublicAccountMessageHandler uses.
        if (chatMap.get("size") != null) {
            chatMsg.setmsg_size(chatMap.get("size"));
        } else {
            chatMsg.setmsg_size("0KB");
        }

        if (chatMap.get("ratio") != null) {
            chatMsg.setMsg_videoRatio(chatMap.get("ratio"));
        } else {
            chatMsg.setMsg_videoRatio(ChatConstants.SCREEN_RATIO_TEXT);
        }
        return chatMsg;
    }

    /**
     * 存储消息
     */
    public synchronized void saveMessage(ChatMessage chatMsg) {
        // Any exception from the store is printed and swallowed, so the caller cannot tell that a
        // save failed.
        try {
            ChatMessageManager.getInstance().saveMessage(chatMsg);
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    public void sendUpdateBroadcast(ChatMessage chatMsg) {
        intent = new Intent();
        intent.setAction("com.nxin.zlw.CHAT_UPDATE");
        // The extra uses the action string as its key, and putExtra accepts the whole ChatMessage
        // only because that type is Serializable or Parcelable.
        intent.putExtra("com.nxin.zlw.CHAT_UPDATE", chatMsg);
        context.sendBroadcast(intent);
    }

    /**
     * 针对某些命令，做单独的通知及处理. 1.好友验证信息. 2.好友已删除
     */
    public void handleChatMessage(final ChatMessage chatModel) {
        // getmsg_extra() must be non-null here, since equals is called on it. For a verified
        // message with non-empty extra, the extra is saved as a contact, then a verify event with
        // -1 is fired, then a sync-success broadcast is sent.
        if (chatModel.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.verified.getValue() && !chatModel.getmsg_extra().equals("")) { // 好友验证
            AddFriendsManager.getInstance().saveContact(chatModel.getmsg_extra());
            EventBroadcaster.sendChatMessageVerifyEvent(-1);
            BroadcastManager.sendSynchronousDataBroadcast(GlobalApplication.globalContext,
                    SynchronousDataStateEnum.SynchronousDataSuccess);

        }
        // For a friend-removal command, the sender's contact row is marked as not joined.
        if (chatModel.getmsg_msgtype().getValue() == NxinChatMessageTypeEnum.delfriend
                .getValue()) { // 好友删除
            updateFriendState(chatModel.getmsg_from());
        }
        // This check runs independently of the two above, for any message type. msg_isJoined must
        // be non-null, and when it is "0" the extra is saved as a contact under the sender's JID.
        if (chatModel.getmsg_isJoined().equals("0")) {
            AddFriendsManager.getInstance().saveContactWithJid(chatModel.getmsg_extra(),
                    StringUtil.removeResource(chatModel.getmsg_from()));
        }
    }

    /**
     * Writes "0", the same not-joined value that handleChatMessage tests msg_isJoined against.
     */
    private void updateFriendState(final String jid) {
        ContactsManager.getInstance().updateJoinedState(jid, "0");
    }
}
