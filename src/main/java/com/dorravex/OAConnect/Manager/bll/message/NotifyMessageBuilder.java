/*
 * Turns an incoming notification packet and its parsed field map into a NotifyChatMessage. The id
 * and addresses come from the packet; content, type, property, url and an optional time stamp and
 * device id come from the map.
 */
package com.dorravex.OAConnect.Manager.bll.message;

import com.dorravex.OAConnect.Model.chat.NotifyChatMessage;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.im.message.DBNMsgTypeEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class NotifyMessageBuilder {
    /**
     * The packet must be a Smack Message, or the cast throws ClassCastException; the map's type
     * must parse as an integer.
     */
    public NotifyChatMessage buildNotifyMessage(HashMap<String, String> chatMap, Packet packet) {
        Message message = (Message) packet;
        NotifyChatMessage chatMsg = new NotifyChatMessage();
        chatMsg.setmsg_msgid(message.getPacketID());
        // Sender and recipient are normalised with StringUtil.formatJid before storing.
        chatMsg.setmsg_from(StringUtil.formatJid(message.getFrom()));
        chatMsg.setmsg_to(StringUtil.formatJid(message.getTo()));
        chatMsg.setmsg_content(chatMap.get("content"));
        chatMsg.setmsg_msgtype(NxinChatMessageTypeEnum.setNxinChatMessageType(Integer.parseInt(chatMap.get("type"))));
        chatMsg.setmsg_property(chatMap.get("property"));
        chatMsg.setmsg_url(chatMap.get("url"));
        chatMsg.setmsg_source("1");

        if (chatMsg.getmsg_msgtype().isMessage()) {
            chatMsg.setmsg_type(NxinChatMessageTypeEnum.msg.toString());
        } else {
            chatMsg.setmsg_type(chatMsg.getmsg_msgtype().getName());
        }

        // The parsed type is compared by name with DBNMsgTypeEnum. Audio and image both start at
        // state 2.
        if (chatMsg.getmsg_msgtype().toString().equals(DBNMsgTypeEnum.audio.toString())) {
            chatMsg.setmsg_state(2);
        }

        if (chatMsg.getmsg_msgtype().toString().equals(DBNMsgTypeEnum.img.toString())) {
            chatMsg.setmsg_state(2);
        }

        // A stamp in the map is parsed with Long.parseLong and stored as is, so a non-numeric
        // stamp throws; without one, the local time in milliseconds is used.
        if (chatMap.get("stamp") != null) {
            chatMsg.setmsg_datetime(Long.parseLong(chatMap.get("stamp")));
        } else {
            chatMsg.setmsg_datetime(System.currentTimeMillis());
        }
        // deviceId is set only when present, so the model keeps its default otherwise.
        if (chatMap.get("deviceId") != null) {
            chatMsg.setmsg_deviceId(chatMap.get("deviceId"));
        }
        return chatMsg;
    }
}
