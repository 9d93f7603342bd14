/*
 * Event carrying the base fields plus an int list position.
 */
package com.dorravex.OAConnect.Model.eventbus.domain;

import java.util.Date;

public class PublicAccountEvent extends BaseMsgEvent {
    public int position;

    public PublicAccountEvent(String mid, String content, Date datetime, int type, int position) {
        super(mid, content, datetime, type);
        this.position = position;
    }
}
