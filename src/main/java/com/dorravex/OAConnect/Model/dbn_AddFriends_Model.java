/*
 * Row object for a friend-request record with public fields and lower-case prefixed accessors that
 * read or write them directly. It implements Serializable, so a whole record can go through Java
 * serialization as one object, and all of its field types are ints or Strings. Several fields
 * (archiveId, jid, main_url, isread, datetimer) have only setters, so code reads them through the
 * public fields. A new instance starts as unread flag 1 and state "0" rather than zero or null.
 */
package com.dorravex.OAConnect.Model;

import java.io.Serializable;

public class dbn_AddFriends_Model implements Serializable {
    public int addfriends_id;
    public String addfriends_archiveId;
    public String addfriends_jid;
    public String addfriends_nickname;
    public String addfriends_heard_icon;
    public String addfriends_main_url;
    public String addfriends_verifymessage;
    /**
     * Starts at 1, not the int default 0, so a record built without calling setaddfriends_isread
     * already carries 1.
     */
    public int addfriends_isread = 1;
    /**
     * The state is held as a String and starts as "0", so comparisons must be string comparisons
     * rather than numeric ones.
     */
    public String addfriends_state = "0";
    public String addfriends_fromArchiveId;
    public String addfriends_verifyId;
    public String datetimer;

    public void setaddfriends_id(int addfriends_id) { this.addfriends_id = addfriends_id; }
    public void setaddfriends_archiveId(String addfriends_archiveId) { this.addfriends_archiveId = addfriends_archiveId; }
    public void setaddfriends_jid(String addfriends_jid) { this.addfriends_jid = addfriends_jid; }
    public String getaddfriends_nickname() { return addfriends_nickname; }
    public void setaddfriends_nickname(String addfriends_nickname) { this.addfriends_nickname = addfriends_nickname; }
    public String getaddfriends_heard_icon() { return addfriends_heard_icon; }
    public void setaddfriends_heard_icon(String addfriends_heard_icon) { this.addfriends_heard_icon = addfriends_heard_icon; }
    public void setaddfriends_main_url(String addfriends_main_url) { this.addfriends_main_url = addfriends_main_url; }
    public String getaddfriends_verifymessage() { return addfriends_verifymessage; }
    public void setaddfriends_verifymessage(String addfriends_verifymessage) { this.addfriends_verifymessage = addfriends_verifymessage; }
    public void setaddfriends_isread(int addfriends_isread) { this.addfriends_isread = addfriends_isread; }
    public String getaddfriends_state() { return addfriends_state; }
    public void setaddfriends_state(String addfriends_state) { this.addfriends_state = addfriends_state; }
    public String getaddfriends_fromArchiveId() { return addfriends_fromArchiveId; }
    public void setaddfriends_fromArchiveId(String addfriends_fromArchiveId) { this.addfriends_fromArchiveId = addfriends_fromArchiveId; }
    /**
     * These accessors spell the suffix "verifyid" in lower case, while the field they touch is
     * addfriends_verifyId.
     */
    public String getaddfriends_verifyid() { return addfriends_verifyId; }
    public void setaddfriends_verifyid(String addfriends_verifyId) { this.addfriends_verifyId = addfriends_verifyId; }
    public void setdatetimer(String datetimer) { this.datetimer = datetimer; }
}
