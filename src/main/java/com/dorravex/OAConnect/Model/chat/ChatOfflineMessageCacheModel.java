/*
 * Holds one cached message as private fields behind plain getters and setters. It defines no
 * equality of its own, so instances compare by identity unless a subclass overrides that.
 */
package com.dorravex.OAConnect.Model.chat;

import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

public class ChatOfflineMessageCacheModel {
    private String content;
    private String fromJID;
    private String toJID;
    private String msgSource;
    /**
     * The same enum type that BaseChatMessage uses for msg_msgtype.
     */
    private NxinChatMessageTypeEnum msgType;
    private String roomID;
    /**
     * Typed as Object, so callers must cast it back to whatever they stored; nothing here checks
     * the type.
     */
    private Object object;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getFromJID() { return fromJID; }
    public void setFromJID(String fromJID) { this.fromJID = fromJID; }
    public String getToJID() { return toJID; }
    public void setToJID(String toJID) { this.toJID = toJID; }
    public String getMsgSource() { return msgSource; }
    public void setMsgSource(String msgSource) { this.msgSource = msgSource; }
    public NxinChatMessageTypeEnum getMsgType() { return msgType; }
    public void setMsgType(NxinChatMessageTypeEnum msgType) { this.msgType = msgType; }
    public String getRoomID() { return roomID; }
    public void setRoomID(String roomID) { this.roomID = roomID; }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }
}
