/*
 * Event carrying only the base id, text, time and int type, with nothing of its own.
 */
package com.dorravex.OAConnect.Model.eventbus.domain;

import java.util.Date;

public class ActivityCloseEvent extends BaseMsgEvent {

    public ActivityCloseEvent(String mid, String content, Date datetime, int type) {
        super(mid, content, datetime, type);
    }
}
