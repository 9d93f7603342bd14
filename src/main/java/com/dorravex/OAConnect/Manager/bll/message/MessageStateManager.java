/*
 * Records a message's send state by passing it to the chat, group or public-account message
 * manager chosen from the message body style code. An unparsable or unmatched code sends the state
 * to all three managers. updateStates applies a whole map through the all-managers path and then
 * broadcasts a single list-update event when the map was not empty.
 */
package com.dorravex.OAConnect.Manager.bll.message;

import com.dorravex.OAConnect.Manager.chatroom.ChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.GroupChatMessageManager;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountChatMessageManager;
import com.dorravex.OAConnect.im.event.EventBroadcaster;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageBodyStyle;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageStateEnum;

import java.util.Map;

/**
 * Writes the send state of a message into the table its body code belongs to.
 */
public class MessageStateManager {

    private static MessageStateManager instance;

    /**
     * Created lazily on first use, under the class lock.
     */
    public static synchronized MessageStateManager getInstance() {
        if (instance == null) {
            instance = new MessageStateManager();
        }
        return instance;
    }

    /**
     * styleCode is the NxinChatMessageBodyStyle value as text; an unknown code updates every table,
     * since message ids are unique.
     */
    public void updateState(String styleCode, String msgId, NxinChatMessageStateEnum state) {
        int style;
        try {
            // A null or non-numeric code throws NumberFormatException, and style becomes -1, which
            // is then checked against the three styles like any parsed code.
            style = Integer.parseInt(styleCode);
        } catch (Exception e) {
            style = -1;
        }
        if (style == NxinChatMessageBodyStyle.nxChat.getValue()) {
            ChatMessageManager.getInstance().updateState(msgId, state.getValue());
        } else if (style == NxinChatMessageBodyStyle.nxGroup.getValue()) {
            GroupChatMessageManager.getInstance().updateState(msgId, state.getValue());
        } else if (style == NxinChatMessageBodyStyle.nxPublic.getValue()) {
            PublicAccountChatMessageManager.getInstance().updateState(msgId, state.getValue());
        } else {
            // Calls the two-argument overload, which writes to every manager.
            updateState(msgId, state);
        }
    }

    public void updateState(String msgId, NxinChatMessageStateEnum state) {
        ChatMessageManager.getInstance().updateState(msgId, state.getValue());
        GroupChatMessageManager.getInstance().updateState(msgId, state.getValue());
        PublicAccountChatMessageManager.getInstance().updateState(msgId, state.getValue());
    }

    /**
     * No style code comes with the map, so each entry goes to all three managers.
     */
    public void updateStates(Map<String, NxinChatMessageStateEnum> states) {
        for (Map.Entry<String, NxinChatMessageStateEnum> entry : states.entrySet()) {
            updateState(entry.getKey(), entry.getValue());
        }
        // A single event covers the whole batch; an empty map sends none.
        if (!states.isEmpty()) {
            EventBroadcaster.sendChatMessageListUpdateEvent();
        }
    }
}
