/*
 * Record of one blacklisted contact with public fields. Only headico and nickName have both
 * accessors, while archiveId, jid and Pinying have setters only.
 */
package com.dorravex.OAConnect.Model;

public class BlacklistModel {
    /**
     * Blacklist_id has no accessor and stays 0 unless it is written directly.
     */
    public int Blacklist_id;
    public String Blacklist_archiveId;
    public String Blacklist_headico;
    public String Blacklist_jid;
    public String Blacklist_nickName;
    public String Blacklist_Pinying;

    public void setBlacklist_archiveId(String Blacklist_archiveId) { this.Blacklist_archiveId = Blacklist_archiveId; }
    public String getBlacklist_headico() { return Blacklist_headico; }
    public void setBlacklist_headico(String Blacklist_headico) { this.Blacklist_headico = Blacklist_headico; }
    public void setBlacklist_jid(String Blacklist_jid) { this.Blacklist_jid = Blacklist_jid; }
    public String getBlacklist_nickName() { return Blacklist_nickName; }
    public void setBlacklist_nickName(String Blacklist_nickName) { this.Blacklist_nickName = Blacklist_nickName; }
    public void setBlacklist_Pinying(String Blacklist_Pinying) { this.Blacklist_Pinying = Blacklist_Pinying; }
}
