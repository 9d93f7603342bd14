/*
 * Adds one String field with a getter and setter to BaseChatMessage, and inherits its view typing
 * unchanged.
 */
package com.dorravex.OAConnect.Model.chat;

public class NotifyChatMessage extends BaseChatMessage {
    public String msg_deviceId;

    public String getmsg_deviceId() { return msg_deviceId; }
    public void setmsg_deviceId(String msg_deviceId) { this.msg_deviceId = msg_deviceId; }
}
