/*
 * Adds two String fields to BaseChatMessage. Being this class is what makes getJsonType return 16,
 * 21 and 22 for html, push and notice content.
 */
package com.dorravex.OAConnect.Model.chat;

public class PublicAccount_ChatMessage extends BaseChatMessage {
    public String msg_publicid;
    public String publicType;

    public String getmsg_publicid() { return msg_publicid; }
    public void setmsg_publicid(String msg_publicid) { this.msg_publicid = msg_publicid; }
    public String getPublicType() { return publicType; }
    public void setPublicType(String publicType) { this.publicType = publicType; }
}
