/*
 * Extends BaseChatMessage with six String fields, each with a plain getter and setter. It inherits
 * getType unchanged, so its view type comes only from msg_source, msg_msgtype and msg_content,
 * never from these fields.
 */
package com.dorravex.OAConnect.Model.chat;

public class ChatRoomMessage extends BaseChatMessage {
    public String msg_roomid;
    public String msg_topic;
    /**
     * These JID fields sit beside the inherited msg_from and msg_to; nothing here keeps the two
     * pairs in step.
     */
    public String msg_toJID;
    public String msg_fromJID;
    public String msg_fromName;
    public String msg_fromIcon;

    public String getmsg_roomid() { return msg_roomid; }
    public void setmsg_roomid(String msg_roomid) { this.msg_roomid = msg_roomid; }
    public String getmsg_topic() { return msg_topic; }
    public void setmsg_topic(String msg_topic) { this.msg_topic = msg_topic; }
    public String getmsg_toJID() { return msg_toJID; }
    public void setmsg_toJID(String msg_toJID) { this.msg_toJID = msg_toJID; }
    public String getmsg_fromJID() { return msg_fromJID; }
    public void setmsg_fromJID(String msg_fromJID) { this.msg_fromJID = msg_fromJID; }
    public String getmsg_fromName() { return msg_fromName; }
    public void setmsg_fromName(String msg_fromName) { this.msg_fromName = msg_fromName; }
    public String getmsg_fromIcon() { return msg_fromIcon; }
    public void setmsg_fromIcon(String msg_fromIcon) { this.msg_fromIcon = msg_fromIcon; }
}
