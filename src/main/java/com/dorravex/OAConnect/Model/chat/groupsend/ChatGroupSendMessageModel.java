/*
 * Holds one group-send record: an id, the text, a long time value and the recipient list.
 * getUserModelJson turns that list into a JSON array string through Gson.
 */
package com.dorravex.OAConnect.Model.chat.groupsend;

import com.google.gson.Gson;
import java.util.List;

public class ChatGroupSendMessageModel {
    private int id;
    private String messagContent;
    private long sendTimer;
    private List<ChatGroupSendUserModel> userModelList;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getMessagContent() { return messagContent; }
    public void setMessagContent(String messagContent) { this.messagContent = messagContent; }
    public long getSendTimer() { return sendTimer; }
    public void setSendTimer(long sendTimer) { this.sendTimer = sendTimer; }
    public List<ChatGroupSendUserModel> getUserModelList() { return userModelList; }
    public void setUserModelList(List<ChatGroupSendUserModel> userModelList) { this.userModelList = userModelList; }

    public String getUserModelJson() {
        // A null list returns null rather than the text "null", and an empty list gives "[]". A
        // new Gson instance is created on each call.
        return userModelList == null ? null : new Gson().toJson(userModelList);
    }
}
