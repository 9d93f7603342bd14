/*
 * Common base for the app's events: an id, text, a Date and an int type, all public. The empty
 * constructor leaves the strings and the date null and the type 0.
 */
package com.dorravex.OAConnect.Model.eventbus.domain;

import java.util.Date;

public class BaseMsgEvent {
    public String mid;
    public String content;
    public Date datetime;
    public int type;

    public BaseMsgEvent() {
    }

    public BaseMsgEvent(String mid, String content, Date datetime, int type) {
        this.mid = mid;
        this.content = content;
        this.datetime = datetime;
        this.type = type;
    }
}
