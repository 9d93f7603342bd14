/*
 * Serializable chat-room record filled by ChatRoomParser, whose equality depends only on the
 * room_roomid string.
 */
package com.dorravex.OAConnect.Model;

import java.io.Serializable;
import java.util.Objects;

public class ChatRoomModel implements Serializable {
    /**
     * ChatRoomParser does not set room_id or room_membercount, so both stay 0 after parsing.
     */
    public int room_id;
    public String room_roomid;
    public String room_topic;
    public String room_createuser;
    public String room_headico;
    public String room_state;
    public String room_pingyin;
    public String room_qcode_url;
    public int room_membercount;

    public void setroom_id(int room_id) { this.room_id = room_id; }
    public String getroom_roomid() { return room_roomid; }
    public void setroom_roomid(String room_roomid) { this.room_roomid = room_roomid; }
    public String getroom_topic() { return room_topic; }
    public void setroom_topic(String room_topic) { this.room_topic = room_topic; }
    public String getroom_createuser() { return room_createuser; }
    public void setroom_createuser(String room_createuser) { this.room_createuser = room_createuser; }
    public String getroom_headico() { return room_headico; }
    public void setroom_headico(String room_headico) { this.room_headico = room_headico; }
    public void setroom_state(String room_state) { this.room_state = room_state; }
    public String getroom_pingyin() { return room_pingyin; }
    public void setroom_pingyin(String room_pingyin) { this.room_pingyin = room_pingyin; }
    public String getRoom_qcode_url() { return room_qcode_url; }
    public void setRoom_qcode_url(String room_qcode_url) { this.room_qcode_url = room_qcode_url; }

    @Override
    public boolean equals(Object o) {
        // Rooms with the same room_roomid are equal whatever their topic or state, and two null
        // ids also match, so sets and list lookups treat them as one room.
        return o instanceof ChatRoomModel && Objects.equals(room_roomid, ((ChatRoomModel) o).room_roomid);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, which keeps hash-based collections
        // consistent; a null id hashes to 0.
        return Objects.hashCode(room_roomid);
    }
}
