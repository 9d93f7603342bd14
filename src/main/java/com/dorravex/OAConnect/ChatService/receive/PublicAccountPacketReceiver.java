/*
 * Processes public-account packets in two ways. Both save the raw packet, build a
 * PublicAccount_ChatMessage and route menu messages to handleMenuMessage. Other messages from
 * delayed (offline) packets get their original send time. handlePublicPacket saves and announces
 * every non-menu message and notifies only for live ones. handlePublicPacketSync hands delayed
 * messages to dispatchTask, and gives live type-22 messages extra JSON handling.
 */
package com.dorravex.OAConnect.ChatService.receive;

import com.dorravex.OAConnect.Manager.bll.message.PublicAccountMessageHandler;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.Util.TimeUtils;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.im.message.DBNChatTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Packet;

/**
 * Handles public account packets.
 */
public class PublicAccountPacketReceiver extends BaseChatHandler {

    static PublicAccountPacketReceiver instance;
    /**
     * Cached shared message handler, taken once in the constructor.
     */
    private PublicAccountMessageHandler handler;

    public static PublicAccountPacketReceiver getInstance() {
        if (instance == null) {
            instance = new PublicAccountPacketReceiver();
        }
        return instance;
    }

    public PublicAccountPacketReceiver() {
        handler = PublicAccountMessageHandler.getInstance();
    }

    /**
     * Not synchronized, unlike the Sync variant; it drops messages whose trimmed public id is "24"
     * before any other handling.
     */
    public void handlePublicPacket(Packet packet) throws Exception {
        saveIncomingPacket(packet, NxinChatMessageBodyStyle.nxPublic);
        HashMap<String, String> chatMap = NxinMessageSender.parsePacket(packet);
        // Whether the packet is delayed is read before validation and decides both the timestamp
        // rewrite and whether a notification is raised.
        boolean isDelayed = isDelayed(packet);
        if (NxinMessageSender.isValidChatMap(chatMap)) {
            PublicAccount_ChatMessage chatMsg = PublicAccountMessageHandler.getInstance().buildChatMessage(chatMap, packet);
            if (!chatMsg.getmsg_publicid().trim().equals("24")) {
                // Menu messages are matched by enum name and go only to handleMenuMessage,
                // skipping the save and event steps here.
                if (DBNChatTypeEnum.menu.toString().equals(chatMsg.getmsg_msgtype().getName())) {
                    handler.handleMenuMessage(chatMsg);
                } else {
                    // delayed (offline) messages carry their original send time
                    if (isDelayed) {
                        chatMsg.setmsg_datetime(TimeUtils.parseDelayTime(packet.toXML().toString()));
                    }
                    handler.saveMessage(chatMsg);
                    EventBroadcaster.sendPublicChatMessageEvent(chatMsg);
                    if (!isDelayed) {
                        // Delayed messages are saved and announced but raise no new-message
                        // notification.
                        notifyNewMessage("NewPublicChat", chatMsg);
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the shared instance; unlike handlePublicPacket it has no public-id filter.
     */
    public synchronized void handlePublicPacketSync(Packet packet) throws Exception {
        saveIncomingPacket(packet, NxinChatMessageBodyStyle.nxPublic);

        HashMap<String, String> chatMap = NxinMessageSender.parsePacket(packet);
        boolean isDelayed = isDelayed(packet);
        if (NxinMessageSender.isValidChatMap(chatMap)) {
            PublicAccount_ChatMessage chatMsg = handler.buildChatMessage(chatMap, packet);
            if (DBNChatTypeEnum.menu.toString().equals(chatMsg.getmsg_msgtype().getName())) {
                handler.handleMenuMessage(chatMsg);
            } else {
                // Live type-22 messages get JSON handling first and then still fall through to the
                // normal save below.
                if (chatMsg.getType() == 22 && !isDelayed) {
                    handler.handleJsonMessage(chatMsg);
                }
                if (isDelayed) {
                    chatMsg.setmsg_datetime(TimeUtils.parseDelayTime(packet.toXML().toString()));
                    // Delayed messages get their send time rewritten and go to dispatchTask
                    // instead of being saved and announced directly here.
                    dispatchTask("NewPublicChat", chatMsg.getmsg_msgtype(), chatMsg.getmsg_publicid(), chatMsg.getmsg_from(), chatMsg.getmsg_to(), chatMsg.getmsg_content(), chatMsg);
                } else {
                    handler.saveMessage(chatMsg);
                    EventBroadcaster.sendPublicChatMessageEvent(chatMsg);
                }
                // Live messages notify only when the account is known locally; these get
                // sendPublicChatMessageEvent a second time.
                if (!isDelayed && PublicAccountDAL.getInstance().findByJid(chatMsg.getmsg_from()) != null) {
                    EventBroadcaster.sendPublicChatMessageEvent(chatMsg);
                    notifyNewMessage("NewPublicChat", chatMsg);
                }
            }
        }
    }
}
