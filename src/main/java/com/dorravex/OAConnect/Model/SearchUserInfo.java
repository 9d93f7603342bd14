/*
 * Holds one user search result as public fields with mostly matching accessors. enterpriseName,
 * isEnable and loginName have setters only, so they are read from the fields directly. Field names
 * mix cases, such as Pinying, IsPublic and NickName, and each accessor keeps its field's casing.
 */
package com.dorravex.OAConnect.Model;

public class SearchUserInfo {
    public String archiveId;
    public String enterpriseName;
    public String Pinying;
    public String headIcon;
    /**
     * isEnable and IsPublic are Strings, not booleans.
     */
    public String isEnable;
    public String IsPublic;
    public String MobilePhone;
    public String JID;
    public String loginName;
    public String NickName;
    public String contacts_type;
    /**
     * Remarkname is a separate field from NickName and realName, so setting one leaves the others
     * unchanged.
     */
    public String Remarkname;
    public String realName;

    public String getarchiveId() { return archiveId; }
    public void setarchiveId(String archiveId) { this.archiveId = archiveId; }
    public void setenterpriseName(String enterpriseName) { this.enterpriseName = enterpriseName; }
    public String getPinying() { return Pinying; }
    public void setPinying(String Pinying) { this.Pinying = Pinying; }
    public String getheadIcon() { return headIcon; }
    public void setheadIcon(String headIcon) { this.headIcon = headIcon; }
    public void setisEnable(String isEnable) { this.isEnable = isEnable; }
    public String getIsPublic() { return IsPublic; }
    public void setIsPublic(String IsPublic) { this.IsPublic = IsPublic; }
    public String getMobilePhone() { return MobilePhone; }
    public void setMobilePhone(String MobilePhone) { this.MobilePhone = MobilePhone; }
    public String getJID() { return JID; }
    public void setJID(String JID) { this.JID = JID; }
    public void setloginName(String loginName) { this.loginName = loginName; }
    public String getNickName() { return NickName; }
    public void setNickName(String NickName) { this.NickName = NickName; }
    public String getcontacts_type() { return contacts_type; }
    public void setcontacts_type(String contacts_type) { this.contacts_type = contacts_type; }
    public String getRemarkname() { return Remarkname; }
    public void setRemarkname(String Remarkname) { this.Remarkname = Remarkname; }
    public String getrealName() { return realName; }

    /**
     * The setter for realName is named setreadname, not setrealName. Callers and any name-based
     * mapping must use that spelling to fill the field that getrealName returns.
     */
    public void setreadname(String realName) { this.realName = realName; }
}
