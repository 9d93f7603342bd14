/*
 * Event reporting a result code and error text. The base mid and content are empty strings and the
 * time is the moment of construction.
 */
package com.dorravex.OAConnect.Model.eventbus.domain;

import java.util.Date;

public class WebviewEvent extends BaseMsgEvent {
    public int result;
    public String errStr;

    public WebviewEvent(int type, int result, String errStr) {
        super("", "", new Date(), type);
        this.result = result;
        this.errStr = errStr;
    }
}
