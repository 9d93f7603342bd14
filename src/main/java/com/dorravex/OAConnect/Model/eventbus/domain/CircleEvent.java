/*
 * Event carrying only the base id, text, time and int type, with nothing of its own.
 */
package com.dorravex.OAConnect.Model.eventbus.domain;

import java.util.Date;

public class CircleEvent extends BaseMsgEvent {

    public CircleEvent(String mid, String content, Date datetime, int type) {
        super(mid, content, datetime, type);
    }
}
