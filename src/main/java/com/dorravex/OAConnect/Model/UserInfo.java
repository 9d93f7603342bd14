/*
 * Holds one user's profile as private fields behind getter and setter pairs.
 * LoginConfig.getJsonData reads fifteen of these fields into its sender card. Not among them are
 * nickname, webInvMbl, webLoginUserOCR, isAuthorized, backgroundImage, netSwitch, authentication,
 * level, levelImage and levelUrl. Accessor names mix lower-case starts such as getrealName with
 * capitalised ones such as getLoginName, so callers must use each name as written.
 */
package com.dorravex.OAConnect.Model;

public class UserInfo {
    /**
     * Every String field starts null, so an unset field becomes a missing key in the card
     * getJsonData builds.
     */
    private String realName;
    /**
     * LoginConfig.getJsonData does not use this nickname; it writes LoginConfig's own nickname
     * instead.
     */
    private String nickname;
    private String loginName;
    private String headIcon;
    private String mainUrl;
    private String mobilePhone;
    private String email;
    private String enterpriseName;
    private String departmentName;
    /**
     * Spelled postionName in the field, in its accessor names and in the JSON key written by
     * getJsonData.
     */
    private String postionName;
    private String areaName;
    private String customerName;
    /**
     * Its getter is getAreaID, and getJsonData writes it under the key areaId.
     */
    private String areaID;
    private String sex;
    /**
     * isPublic and userType are Strings, and getJsonData copies them as text.
     */
    private String isPublic;
    private String userType;
    /**
     * Defaults to true, independent of LoginConfig's own webInvMbl.
     */
    private boolean webInvMbl = true;
    private String webLoginUserOCR;
    /**
     * isAuthorized is also a String, read through getisAuthorized.
     */
    private String isAuthorized;
    /**
     * backgroundImage, netSwitch and authentication are plain Strings with no defaults.
     */
    private String backgroundImage;
    private String netSwitch;
    private String authentication;
    /**
     * An int level that reads 0 until setLevel runs; levelImage and levelUrl are set separately
     * and are not derived from it.
     */
    private int level;
    private String levelImage;
    private String levelUrl;

    public String getrealName() { return realName; }
    public void setrealName(String realName) { this.realName = realName; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getLoginName() { return loginName; }
    public void setLoginName(String loginName) { this.loginName = loginName; }
    public String getheadIcon() { return headIcon; }
    public void setheadIcon(String headIcon) { this.headIcon = headIcon; }
    public String getmainUrl() { return mainUrl; }
    public void setmainUrl(String mainUrl) { this.mainUrl = mainUrl; }
    public String getmobilePhone() { return mobilePhone; }
    public void setmobilePhone(String mobilePhone) { this.mobilePhone = mobilePhone; }
    public String getemail() { return email; }
    public void setemail(String email) { this.email = email; }
    public String getenterpriseName() { return enterpriseName; }
    public void setenterpriseName(String enterpriseName) { this.enterpriseName = enterpriseName; }
    public String getdepartmentName() { return departmentName; }
    public void setdepartmentName(String departmentName) { this.departmentName = departmentName; }
    public String getpostionName() { return postionName; }
    public void setpostionName(String postionName) { this.postionName = postionName; }
    public String getareaName() { return areaName; }
    public void setareaName(String areaName) { this.areaName = areaName; }
    public String getcustomerName() { return customerName; }
    public void setcustomerName(String customerName) { this.customerName = customerName; }
    public String getAreaID() { return areaID; }
    public void setAreaID(String areaID) { this.areaID = areaID; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getisPublic() { return isPublic; }
    public void setisPublic(String isPublic) { this.isPublic = isPublic; }
    public String getuserType() { return userType; }
    public void setuserType(String userType) { this.userType = userType; }
    public boolean getWebInvMbl() { return webInvMbl; }
    public void setWebInvMbl(boolean webInvMbl) { this.webInvMbl = webInvMbl; }
    public String getWebLoginUserOCR() { return webLoginUserOCR; }
    public void setWebLoginUserOCR(String webLoginUserOCR) { this.webLoginUserOCR = webLoginUserOCR; }
    public String getisAuthorized() { return isAuthorized; }
    public void setisAuthorized(String isAuthorized) { this.isAuthorized = isAuthorized; }
    public String getBackgroundImage() { return backgroundImage; }
    public void setBackgroundImage(String backgroundImage) { this.backgroundImage = backgroundImage; }
    public String getNetSwitch() { return netSwitch; }
    public void setNetSwitch(String netSwitch) { this.netSwitch = netSwitch; }
    public String getAuthentication() { return authentication; }
    public void setAuthentication(String authentication) { this.authentication = authentication; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public String getLevelImage() { return levelImage; }
    public void setLevelImage(String levelImage) { this.levelImage = levelImage; }
    public String getLevelUrl() { return levelUrl; }
    public void setLevelUrl(String levelUrl) { this.levelUrl = levelUrl; }
}
