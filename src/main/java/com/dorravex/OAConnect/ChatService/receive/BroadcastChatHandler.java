/*
 * Handles broadcast-style packets: each packet is acknowledged to the server, then parsed, and the
 * parse result is not used here.
 */
package com.dorravex.OAConnect.ChatService.receive;

import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;

import org.jivesoftware.smack.packet.Packet;

public class BroadcastChatHandler extends BaseChatHandler {

    static BroadcastChatHandler instance;

    /**
     * The instance is created lazily on the first call.
     */
    public static BroadcastChatHandler getInstance() {
        if (instance == null) {
            instance = new BroadcastChatHandler();
        }

        return instance;
    }

    /**
     * Synchronized on the singleton, so packets are handled one at a time.
     */
    public synchronized void handlePacket(Packet ppacket) {
        saveIncomingPacket(ppacket, NxinChatMessageBodyStyle.nxBrodcast);

        try {
            // Parse failures are printed and swallowed; the acknowledgement has already been sent
            // by then.
            NxinMessageSender.parsePacket(ppacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
