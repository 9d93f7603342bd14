/*
 * Event carrying the base fields plus a DataType code. The only named code is DataType_Room, which
 * is 1.
 */
package com.dorravex.OAConnect.Model.eventbus.domain;

import java.util.Date;

public class SearchMsgEvent extends BaseMsgEvent {
    public static final int DataType_Room = 1;
    public int DataType;

    public SearchMsgEvent(String mid, String content, Date datetime, int type, int DataType) {
        super(mid, content, datetime, type);
        this.DataType = DataType;
    }
}
