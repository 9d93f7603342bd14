/*
 * Static helpers that write a log line through AppLog and then post a ChatMsgChangeEvent on the
 * default greenrobot EventBus, each call using its own type constant. The delete and update
 * helpers post only the type, as a list-wide signal. The other helpers copy a received message, a
 * list position or chat-room identifiers into public fields of the event before posting it.
 * Subscribers on the default bus receive events in call order, and MessageSender2 below posts the
 * update event after every send outcome.
 */
package com.dorravex.OAConnect.im.event;

import com.dorravex.OAConnect.Manager.chatroom.BaseRecord;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.Model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

import de.greenrobot.event.EventBus;

public class EventBroadcaster extends BaseRecord {
    /**
     * 发送删除多条消息事件
     */
    public static void sendDeleteChatMessageListEvent() {
        AppLog.info("EventIMManager---SendDeleteChatMessageListEvent---");
        // No message ids travel with this event, so subscribers must reload whatever list they
        // show.
        EventBus.getDefault().post(new ChatMsgChangeEvent(ChatMsgChangeEvent.type_msg_delete));
    }

    /**
     * 发送更新多条消息事件
     */
    public static void sendChatMessageListUpdateEvent() {
        AppLog.info("EventIMManager---SendChatMessageListUpdateEvent---");
        EventBus.getDefault().post(new ChatMsgChangeEvent(ChatMsgChangeEvent.type_msg_update));
    }

    /**
     * 发送消息流程验证事件
     */
    public static void sendChatMessageVerifyEvent(int position) {
        AppLog.info("EventIMManager---SendChatMessageVerifyEvent---");
        ChatMsgChangeEvent chatMsgChangeEvent = new ChatMsgChangeEvent(ChatMsgChangeEvent.type_msg_verify);
        // The position is set before posting so that subscribers read it together with the verify
        // type.
        chatMsgChangeEvent.addPosition = position;
        EventBus.getDefault().post(chatMsgChangeEvent);
    }

    /**
     * 发送收到消息事件
     *
     * @param chatMsg
     */
    public static void sendChatReceiveEvent(ChatMessage chatMsg) {
        AppLog.info("EventIMManager---SendChatReceiveEvent---");
        ChatMsgChangeEvent chatMsgChangeEvent = new ChatMsgChangeEvent(ChatMsgChangeEvent.type_msg_chat_receive);
        // The message object itself is attached, not a copy made here, so subscribers see later
        // changes made to it.
        chatMsgChangeEvent.chatMsg = chatMsg;
        EventBus.getDefault().post(chatMsgChangeEvent);
    }

    /**
     * 群消息事件
     *
     * @param chartRoomMsg 群消息内容
     */
    public static void sendGroupChatMessageEvent(ChatRoomMessage chartRoomMsg) {
        AppLog.info("EventIMManager---SendEventByReceiveGroupChatMsg---");
        ChatMsgChangeEvent chatMsgChangeEvent = new ChatMsgChangeEvent(ChatMsgChangeEvent.type_msg_group_receive);
        chatMsgChangeEvent.chatRoomMsg = chartRoomMsg;
        EventBus.getDefault().post(chatMsgChangeEvent);
    }

    /**
     * 公众号聊天事件
     *
     * @param chartPublicMsg 公众号消息内容
     */
    public static void sendPublicChatMessageEvent(PublicAccount_ChatMessage chartPublicMsg) {
        AppLog.info("EventIMManager---sendEventAtReceivePublicChatMsg---");
        ChatMsgChangeEvent chatMsgChangeEvent = new ChatMsgChangeEvent(ChatMsgChangeEvent.type_msg_public_receive);
        chatMsgChangeEvent.publicChatMsg = chartPublicMsg;
        EventBus.getDefault().post(chatMsgChangeEvent);
    }

    /**
     * 聊天室聊天事件
     */
    public static void sendChatRoomMessageEvent(NxinChatMessageTypeEnum chatRoomType, String ChatMsg_TOJID, String ChatRoom_CreateJID, String ChatMsg_RoomId) {
        AppLog.info("EventIMManager---sendEventAtReceiveChatRoomMsg---");
        ChatMsgChangeEvent chatMsgChangeEvent = new ChatMsgChangeEvent(ChatMsgChangeEvent.type_msg_chatroom_receive);
        // Only the enum's string form is stored, and a null chatRoomType throws
        // NullPointerException here, before anything is posted.
        chatMsgChangeEvent.chatRoomType = chatRoomType.toString();
        chatMsgChangeEvent.ChatMsg_TOJID = ChatMsg_TOJID;
        chatMsgChangeEvent.ChatRoom_CreateJID = ChatRoom_CreateJID;
        chatMsgChangeEvent.ChatMsg_RoomId = ChatMsg_RoomId;
        EventBus.getDefault().post(chatMsgChangeEvent);
    }
}
