package com.dorravex.OAConnect.Model.chat.groupsend;

public class ChatGroupSendUserModel {
    private String jid;
    private String nickName;
    private String headIcon;
}
