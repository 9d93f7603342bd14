/*
 * Handles delivery receipts by reading the receipt's type and id from the parsed packet. It
 * records the id in the application-wide received map, marks the message state as Success and
 * sends an app broadcast with both values. No raw packet is saved here.
 */
package com.dorravex.OAConnect.ChatService.receive;

import android.content.Intent;

import com.dorravex.OAConnect.Manager.bll.message.MessageStateManager;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageStateEnum;
import com.dorravex.OAConnect.im.message.nxin.NxinMessageSender;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Packet;

/**
 * Handles message receipts: marks the message as delivered and broadcasts it.
 */
public class ReceiptPacketReceiver {

    static ReceiptPacketReceiver instance;

    public static ReceiptPacketReceiver getInstance() {
        if (instance == null) {
            instance = new ReceiptPacketReceiver();
        }
        return instance;
    }

    /**
     * Synchronized on the shared instance; parse errors propagate to the caller.
     */
    public synchronized void handleReceipt(Packet packet) throws Exception {
        HashMap<String, String> chatMap = NxinMessageSender.parsePacket(packet);
        String action = chatMap.get("type");
        String RECEIVED = chatMap.get("id");
        // The receipt id is stored as both key and value, so a repeated receipt overwrites the
        // same entry.
        GlobalApplication.receivedMap.put(RECEIVED, RECEIVED);
        MessageStateManager.getInstance().updateState(action, RECEIVED, NxinChatMessageStateEnum.Success);
        Intent updateIntent = new Intent();
        // Listeners get the receipt type under the CHAT_ACTION extra and the message id under the
        // CHAT_RECEIVED extra.
        updateIntent.setAction("com.nxin.zlw.CHAT_RECEIVED");
        updateIntent.putExtra("com.nxin.zlw.CHAT_ACTION", action);
        updateIntent.putExtra("com.nxin.zlw.CHAT_RECEIVED", RECEIVED);
        GlobalApplication.globalContext.sendBroadcast(updateIntent);
    }

}
