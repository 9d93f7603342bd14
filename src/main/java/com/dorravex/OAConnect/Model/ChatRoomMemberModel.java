/*
 * A chat-room member as ChatRoomMemberParser fills it, keyed by room id and JID; all fields are
 * public, but remarkName and state have setters only.
 */
package com.dorravex.OAConnect.Model;

public class ChatRoomMemberModel {
    /**
     * member_id has no setter, and the parser leaves it at 0.
     */
    public int member_id;
    public String member_roomid;
    public String member_JID;
    /**
     * Only member_name starts as "" instead of null, and the parser then overwrites it with the
     * sent name or "".
     */
    public String member_name = "";
    public String member_headico;
    public String member_nickName;
    public String member_remarkName;
    public int member_state;

    public int getmember_id() { return member_id; }
    public String getmember_roomid() { return member_roomid; }
    public void setmember_roomid(String member_roomid) { this.member_roomid = member_roomid; }
    public String getmember_JID() { return member_JID; }
    public void setmember_JID(String member_JID) { this.member_JID = member_JID; }
    public String getmember_name() { return member_name; }
    public void setmember_name(String member_name) { this.member_name = member_name; }
    public String getmember_headico() { return member_headico; }
    public void setmember_headico(String member_headico) { this.member_headico = member_headico; }
    public String getmember_nickName() { return member_nickName; }
    public void setmember_nickName(String member_nickName) { this.member_nickName = member_nickName; }
    public void setmember_remarkName(String member_remarkName) { this.member_remarkName = member_remarkName; }
    public void setmember_state(int member_state) { this.member_state = member_state; }
}
