/*
 * Creates a type-only MsgEvent: empty id and content, current time.
 */
package com.dorravex.OAConnect.Model.eventbus.domain;

import java.util.Date;

public class DefaultMsgEvent extends MsgEvent {
    public DefaultMsgEvent(int inttype){
        super("","",new Date(),inttype);
    }
}
