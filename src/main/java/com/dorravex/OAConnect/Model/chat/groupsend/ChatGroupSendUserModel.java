/*
 * Holds one recipient as three private Strings. Gson serializes by field, so headIcon is written
 * to JSON even though only a setter exists for it here.
 */
package com.dorravex.OAConnect.Model.chat.groupsend;

public class ChatGroupSendUserModel {
    private String jid;
    private String nickName;
    private String headIcon;

    public String getJid() { return jid; }
    public void setJid(String jid) { this.jid = jid; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public void setHeadIcon(String headIcon) { this.headIcon = headIcon; }
}
