/*
 * Event with only the base fields, plus a shortcut constructor that needs nothing but the type.
 */
package com.dorravex.OAConnect.Model.eventbus.domain;

import java.util.Date;

public class ChatMessageEvent extends BaseMsgEvent {

    public ChatMessageEvent(String mid, String content, Date datetime, int type) {
        super(mid, content, datetime, type);
    }

    /**
     * Fills mid and content with empty strings and the time with the moment of construction, so
     * none of them is null.
     */
    public ChatMessageEvent(int type) {
        super("", "", new Date(), type);
    }
}
