/*
 * Event reporting the outcome of sending a chat message: a chat type string, a success or failure
 * code and the message itself. Its constructor does not pass base values, so mid, content and
 * datetime are null and type is 0. Fields are private and reachable only through getters.
 */
package com.dorravex.OAConnect.Model.eventbus.domain;

import com.dorravex.OAConnect.Model.chat.BaseChatMessage;

public class SendChatMsgEvent extends BaseMsgEvent {
    /**
     * The two intended eventType codes are 1 for success and 2 for failure.
     */
    public static final int sendSuccessType = 1;
    public static final int sendFailureType = 2;
    private int eventType;
    private String chatType;
    private BaseChatMessage baseChatMessage;

    public SendChatMsgEvent(String chatType, int eventType, BaseChatMessage baseChatMessage) {
        this.chatType = chatType;
        this.eventType = eventType;
        this.baseChatMessage = baseChatMessage;
    }

    public int getEventType() { return eventType; }
    public String getChatType() { return chatType; }
    public BaseChatMessage getBaseChatMessage() { return baseChatMessage; }
}
