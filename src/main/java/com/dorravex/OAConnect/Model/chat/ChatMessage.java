/*
 * Adds two String fields to BaseChatMessage, both starting as "", so their getters return ""
 * rather than null until they are set.
 */
package com.dorravex.OAConnect.Model.chat;

public class ChatMessage extends BaseChatMessage {
    public String msg_extra = "";
    public String msg_isJoined = "";

    public String getmsg_extra() { return msg_extra; }
    public void setmsg_extra(String msg_extra) { this.msg_extra = msg_extra; }
    public String getmsg_isJoined() { return msg_isJoined; }
    public void setmsg_isJoined(String msg_isJoined) { this.msg_isJoined = msg_isJoined; }
}
