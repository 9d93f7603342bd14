/*
 * Serializable record of one contact: ids, names, organisation and contact details, flags held as
 * Strings, and profile images, with getters and setters. getContacts_showName picks the name to
 * display by falling back from a stored display name to the remark name and then the nick name.
 * getSex turns null into empty text, and every other accessor returns its field as stored.
 */
package com.dorravex.OAConnect.Model.contact;

import java.io.Serializable;

public class Contacts_Model implements Serializable {
    /**
     * contacts_id is an int, so it reads 0 until set.
     */
    private int contacts_id;
    private String archiveId;
    private String jid;
    private String realName;
    private String nickName;
    /**
     * Starts as empty text, so the fallback in getContacts_showName skips it until a remark is
     * set; null is treated as absent there too.
     */
    private String remarkName = "";
    private String contacts_showName;
    private String headIcon;
    private String mainUrl;
    private String enterpriseName;
    private String departmentName;
    private String postionName;
    private String email;
    private String mobilePhone;
    private String userType;
    private String contacts_state;
    private String fullSpell;
    private String loginName;
    /**
     * isEnable has a setter but no getter, while praiseNum and levelImage have getters but no
     * setters, so those two read null unless filled by other means.
     */
    private String isEnable;
    /**
     * Defaults to the string "1" rather than null; no other flag String here has a default.
     */
    private String isJoined = "1";
    private String customerName;
    private String areaName;
    /**
     * The two _key fields are stored independently of archiveId and customerId, and nothing here
     * derives one from the other.
     */
    private String archiveId_key;
    private String customerId;
    private String customerId_key;
    private String sex;
    private String areaId;
    private String isPublic;
    private String netSwitch;
    private String backgroundImg;
    private String authentication;
    private String isBlack;
    private String praiseNum;
    private String levelImage;

    public int getContacts_id() { return contacts_id; }
    public void setContacts_id(int contacts_id) { this.contacts_id = contacts_id; }
    public String getArchiveId() { return archiveId; }
    public void setArchiveId(String archiveId) { this.archiveId = archiveId; }
    public String getJid() { return jid; }
    public void setJid(String jid) { this.jid = jid; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getRemarkName() { return remarkName; }
    public void setRemarkName(String remarkName) { this.remarkName = remarkName; }
    /**
     * Tries three names in order, treating null and empty alike: contacts_showName, then
     * remarkName, then nickName, which is returned even if null or empty. Example: showName "",
     * remarkName "", nickName "nk" gives "nk"; with remarkName "rm" it gives "rm".
     */
    public String getContacts_showName() {
        if (contacts_showName != null && !contacts_showName.isEmpty()) {
            return contacts_showName;
        }
        // Reached only when no non-empty display name is stored.
        return remarkName != null && !remarkName.isEmpty() ? remarkName : nickName;
    }
    public void setContacts_showName(String contacts_showName) { this.contacts_showName = contacts_showName; }
    public String getHeadIcon() { return headIcon; }
    public void setHeadIcon(String headIcon) { this.headIcon = headIcon; }
    public String getMainUrl() { return mainUrl; }
    public void setMainUrl(String mainUrl) { this.mainUrl = mainUrl; }
    public String getEnterpriseName() { return enterpriseName; }
    public void setEnterpriseName(String enterpriseName) { this.enterpriseName = enterpriseName; }
    public String getDepartmentName() { return departmentName; }
    public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
    public String getPostionName() { return postionName; }
    public void setPostionName(String postionName) { this.postionName = postionName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getMobilePhone() { return mobilePhone; }
    public void setMobilePhone(String mobilePhone) { this.mobilePhone = mobilePhone; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    /**
     * Named with lowercase get and set before the field name, getcontacts_state and
     * setcontacts_state, so callers must use these exact spellings.
     */
    public String getcontacts_state() { return contacts_state; }
    public void setcontacts_state(String contacts_state) { this.contacts_state = contacts_state; }
    public String getFullSpell() { return fullSpell; }
    public void setFullSpell(String fullSpell) { this.fullSpell = fullSpell; }
    public String getLoginName() { return loginName; }
    public void setLoginName(String loginName) { this.loginName = loginName; }
    public void setIsEnable(String isEnable) { this.isEnable = isEnable; }
    public String getIsJoined() { return isJoined; }
    public void setIsJoined(String isJoined) { this.isJoined = isJoined; }
    public String getCustomerName() { return customerName; }
    public void setCustomerName(String customerName) { this.customerName = customerName; }
    public String getAreaName() { return areaName; }
    public void setAreaName(String areaName) { this.areaName = areaName; }
    public String getCustomerId() { return customerId; }
    public void setCustomerId(String customerId) { this.customerId = customerId; }
    public void setCustomerId_key(String customerId_key) { this.customerId_key = customerId_key; }
    public String getCustomerId_key() { return customerId_key; }
    /**
     * Returns "" for null, so callers can compare or display the value without a null check.
     */
    public String getSex() { return sex == null ? "" : sex; } // contacts synced in bulk have no contacts_Sex
    public void setSex(String sex) { this.sex = sex; }
    public String getAreaId() { return areaId; }
    public void setAreaId(String areaId) { this.areaId = areaId; }
    public String getIsPublic() { return isPublic; }
    public void setIsPublic(String isPublic) { this.isPublic = isPublic; }
    public String getNetSwitch() { return netSwitch; }
    public void setNetSwitch(String netSwitch) { this.netSwitch = netSwitch; }
    public String getBackgroundImg() { return backgroundImg; }
    public void setBackgroundImg(String backgroundImg) { this.backgroundImg = backgroundImg; }
    public String getAuthentication() { return authentication; }
    public void setAuthentication(String authentication) { this.authentication = authentication; }
    public String getIsBlack() { return isBlack; }
    public void setIsBlack(String isBlack) { this.isBlack = isBlack; }
    public String getPraiseNum() { return praiseNum; }
    public String getLevelImage() { return levelImage; }

    /**
     * The accessors for archiveId_key carry a contacts_ prefix, unlike the customerId_key pair
     * above.
     */
    public String getcontacts_archiveId_key() { return archiveId_key; }
    public void setcontacts_archiveId_key(String archiveId_key) { this.archiveId_key = archiveId_key; }
}
