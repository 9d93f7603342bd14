/*
 * Builds and records outgoing chat messages, with MessageFactory creating every object.
 * sendChatMessage and sendRoomMessage only create local records and hand them to the chat or group
 * message managers; they transmit nothing. forwardMessage copies the fields of an existing
 * message, chosen by shiftType and originalMsgId, stores a group record through sendRoomMessage
 * and then transmits a group message. The static send turns a false result from NxinMessageSender
 * into an exception.
 */
package com.dorravex.OAConnect.Manager.bll.message;

import android.content.Context;

import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.GroupChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountChatMessageManager;
import com.dorravex.OAConnect.Model.chat.ChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;

public class MessageSender {

    private Context context;

    public MessageSender(Context cxt) {
        this.context = cxt;
    }

    /**
     * Creates a new sender on each call; nothing is shared between instances.
     */
    public static MessageSender getInstance(Context cxt) {
        MessageSender sender = new MessageSender(cxt);
        return sender;
    }

    /**
     * Sends a ready wire message once; throws when it could not be handed to the connection.
     */
    public static void send(NxinMessage msg) throws Exception {
        if (!NxinMessageSender.send(msg)) {
            throw new Exception("message not sent");
        }
    }

    public void sendChatMessage(String msgId, String from, String to, NxinChatMessageTypeEnum type, String content, String url, String property, String filePath, String size) {
        // Single-chat records get state 2, source "0" and the current time; room records in
        // sendRoomMessage use state 0 instead.
        ChatMessage chatMessage =
                MessageFactory.getInstance().createChatMessage(msgId, from, to, content, type, url, property, filePath, 2, "0", System.currentTimeMillis(), size);

        ChatMessageManager.getInstance().saveMessage(chatMessage);

    }

    /**
     * 转发消息
     *
     * @param fromJId      （自己的jId）
     * @param toJId        （要转发的群jId）
     * @param msgId        该消息的特定的id
     * @param originalMsgId 原消息的msgId
     */
    public void forwardMessage(String fromJId, String toJId, String roomId, String msgId, String originalMsgId, String shiftType) {


        NxinChatMessage messageTransmit;
        // These defaults stay in place when the public-account lookup finds nothing, so an empty
        // text message is then still stored and sent.
        String content = "";
        NxinChatMessageTypeEnum type = NxinChatMessageTypeEnum.text;
        String url = "";
        String property = "";
        String fileName = "";
        String size = "";

        // shiftType is compared after trimming: "entitySingle" reads the single-chat store,
        // "entityGroup" reads the group store, and any other value reads the public-account store.
        if (shiftType.trim().equals("entitySingle")) {
            // If no message is found here, the getter calls throw and forwardMessage ends before
            // anything is stored or sent.
            ChatMessage chatMessage = ChatMessageManager.getInstance().getMessageByMsgId(originalMsgId);
            content = chatMessage.getmsg_content();
            url = chatMessage.getmsg_url();
            property = chatMessage.getmsg_property();
            fileName = chatMessage.getmsg_path();
            type = chatMessage.getmsg_msgtype();
            size = chatMessage.getmsg_size();

        } else if (shiftType.trim().equals("entityGroup")) {

            ChatRoomMessage chatRoomMessage = GroupChatMessageManager.getInstance().findByMsgId(originalMsgId);

            content = chatRoomMessage.getmsg_content();
            url = chatRoomMessage.getmsg_url();
            property = chatRoomMessage.getmsg_property();
            fileName = chatRoomMessage.getmsg_path();
            type = chatRoomMessage.getmsg_msgtype();
            size = chatRoomMessage.getmsg_size();

        } else {

            PublicAccount_ChatMessage publicAccount_chatMessage = PublicAccountChatMessageManager.getInstance().getByMsgId(originalMsgId);

            if (publicAccount_chatMessage != null) {
                content = publicAccount_chatMessage.getmsg_content();
                url = publicAccount_chatMessage.getmsg_url();
                property = publicAccount_chatMessage.getmsg_property();
                fileName = publicAccount_chatMessage.getmsg_path();
                type = publicAccount_chatMessage.getmsg_msgtype();
                size = publicAccount_chatMessage.getmsg_size();
            }

        }

        // The wire message gets empty longitude, latitude and size, while the local record created
        // below keeps the original size.
        messageTransmit = MessageFactory.getInstance().createGroupMessage(msgId, fromJId, toJId, roomId, type, content, url, property, "", "", "");

        // The local record is stored before transmission, so it remains even if sending fails.
        sendRoomMessage(msgId, fromJId, toJId, type, roomId, content, url, property, fileName, size);

        try {
            // Only exceptions from sending are caught, and they are just printed, so the caller is
            // never told that a forward failed.
            MessageFactory.getInstance().sendGroupMessage(messageTransmit);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sendRoomMessage(String msgId, String from, String to, NxinChatMessageTypeEnum type, String roomId, String content, String url, String property, String filePath, String size) {
        // Room records are stored with state 0, source "0" and the current time.
        ChatRoomMessage roomMsg = MessageFactory.getInstance().createChatRoomMessage(msgId, from, to, roomId, content, type, url, property, filePath, 0, "0", System.currentTimeMillis(), size);
        GroupChatMessageManager.getInstance().insertMessage(roomMsg);
    }

}
