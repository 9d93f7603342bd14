/*
 * Row shown in search results. It is identified by its group and data id, and those two fields
 * alone decide equals and hashCode. The other fields (title, type, image, description, content,
 * tips, server link, counters and message id) are plain display data and never affect equality.
 * Changing group or dataID on a row already placed in a hash-based collection changes its hash and
 * breaks later lookups there.
 */
package com.dorravex.OAConnect.Model.search;

import com.dorravex.OAConnect.Manager.bll.search.SearchGroupEnum;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import java.util.Objects;

public class SearchModel {
    /**
     * Starts as "", so getTitle and getContent return a non-null string unless a caller sets null.
     */
    private String title = "";
    private int itemType;
    private String group;
    private String dataID;
    private String imagePath;
    private String desc;
    private String content = "";
    private String content_tips;
    private String serverURL;
    private int isServer;
    private int number;
    private int msgID;

    public SearchModel() {
    }

    /**
     * Leaves group and dataID null. Two rows made this way are equal under equals, because
     * Objects.equals treats null and null as equal.
     */
    public SearchModel(String title, int itemType) {
        this.title = title;
        this.itemType = itemType;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setGroup(String group) { this.group = group; }
    public void setDataID(String dataID) { this.dataID = dataID; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public void setContent_tips(String content_tips) { this.content_tips = content_tips; }
    public void setServerURL(String serverURL) { this.serverURL = serverURL; }
    public void setIsServer(int isServer) { this.isServer = isServer; }
    public int getNumber() { return number; }
    public void setNumber(int number) { this.number = number; }
    public int getMsgID() { return msgID; }
    public void setMsgID(int msgID) { this.msgID = msgID; }
    public int getItemType() { return itemType; }
    public String getGroup() { return group; }
    public String getDataID() { return dataID; }
    public String getImagePath() { return imagePath; }
    public String getContent_tips() { return content_tips; }

    // A "room" row also equals the ChatRoomModel of that room: ChatRoomList finds rooms with indexOf(searchModel).
    @Override
    public boolean equals(Object o) {
        if (o instanceof SearchModel) {
            SearchModel m = (SearchModel) o;
            // Title, content and every other field are ignored, so rows from the same group and id
            // are duplicates even if their text differs.
            return Objects.equals(group, m.group) && Objects.equals(dataID, m.dataID);
        }
        if (o instanceof ChatRoomModel) {
            // True only when this row's group is the text of SearchGroupEnum.room and its dataID
            // equals the room's room_roomid.
            return SearchGroupEnum.room.toString().equals(group) && Objects.equals(dataID, ((ChatRoomModel) o).room_roomid);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so any two equal SearchModel rows share a hash.
        return Objects.hash(group, dataID);
    }
}
