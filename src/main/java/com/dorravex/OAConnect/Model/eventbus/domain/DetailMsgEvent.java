/*
 * Passes all four values to MsgEvent unchanged; only its class tells it apart from SimpleMsgEvent.
 */
package com.dorravex.OAConnect.Model.eventbus.domain;

import java.util.Date;

public class DetailMsgEvent extends MsgEvent{
    public DetailMsgEvent(String mid,String content,Date datetime,int inttype){
        super(mid,content,datetime,inttype);
    }
}
