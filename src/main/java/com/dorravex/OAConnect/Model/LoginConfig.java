/*
 * Holds the logged-in account's settings and credentials in private fields with accessors, and
 * turns them into a JSON sender card through getJsonData. getJsonData combines this object's own
 * archive id, JID and nickname with the profile fields of the attached UserInfo, when one is set.
 * Several flags start true rather than false, so a fresh instance is online, on first start and
 * has webInvMbl enabled.
 */
package com.dorravex.OAConnect.Model;

import com.dorravex.OAConnect.Data.LoginType;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class LoginConfig {
    private String userName;
    private String JID;
    private String JIDPWD;
    /**
     * Starts as an empty string, and setSessionId turns null into an empty string, so getSessionId
     * never returns null.
     */
    private String sessionId = "";
    private String userLogoPath;
    private String userLogoOutPath;
    private boolean autoLogin;
    private boolean remember;
    private boolean rememberAccount;
    /**
     * Defaults to true, so a new config counts as online until setOnline(false) is called.
     */
    private boolean online = true;
    private boolean firstStart = true;
    private String archiveId;
    private String loginWebURL;
    private boolean logOut;
    private String userID;
    /**
     * getJsonData writes this value as nickName, not the nickname held in loginUserInfo.
     */
    private String nickname;
    private String webLoginName;
    private String webLoginPassword;
    /**
     * Defaults to true and is separate from UserInfo's own webInvMbl; setting one does not change
     * the other.
     */
    private boolean webInvMbl = true;
    /**
     * Defaults to LoginType.NORMAL, but setLoginType does not guard against null, so the getter
     * can return null after setLoginType(null).
     */
    private LoginType loginType = LoginType.NORMAL;
    /**
     * May be null; when it is, getJsonData writes only the three identity members.
     */
    private UserInfo loginUserInfo;

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getJID() { return JID; }
    public void setJID(String JID) { this.JID = JID; }
    public String getJIDPWD() { return JIDPWD; }
    public void setJIDPWD(String JIDPWD) { this.JIDPWD = JIDPWD; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId == null ? "" : sessionId; }
    public String getUserLogoPath() { return userLogoPath; }
    public void setUserLogoPath(String userLogoPath) { this.userLogoPath = userLogoPath; }
    public String getUserLogoOutPath() { return userLogoOutPath; }
    public void setUserLogoOutPath(String userLogoOutPath) { this.userLogoOutPath = userLogoOutPath; }
    public boolean isAutoLogin() { return autoLogin; }
    public void setRemember(boolean remember) { this.remember = remember; }
    public boolean isRemember() { return remember; }
    public void setRememberAccount(boolean rememberAccount) { this.rememberAccount = rememberAccount; }
    public boolean isRememberAccount() { return rememberAccount; }
    public void setOnline(boolean online) { this.online = online; }
    public boolean isOnline() { return online; }
    public void setFirstStart(boolean firstStart) { this.firstStart = firstStart; }
    public boolean isFirstStart() { return firstStart; }
    public String getArchiveId() { return archiveId; }
    public void setArchiveId(String archiveId) { this.archiveId = archiveId; }
    public void setLoginWebURL(String loginWebURL) { this.loginWebURL = loginWebURL; }
    public boolean getLogOut() { return logOut; }
    public void setLogOut(boolean logOut) { this.logOut = logOut; }
    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getWebLoginName() { return webLoginName; }
    public void setWebLoginName(String webLoginName) { this.webLoginName = webLoginName; }
    public void setWebLoginPassword(String webLoginPassword) { this.webLoginPassword = webLoginPassword; }
    public boolean getWebInvMbl() { return webInvMbl; }
    public void setWebInvMbl(boolean webInvMbl) { this.webInvMbl = webInvMbl; }
    public LoginType getLoginType() { return loginType; }
    public void setLoginType(LoginType loginType) { this.loginType = loginType; }
    public UserInfo getLoginUserInfo() { return loginUserInfo; }
    public void setLoginUserInfo(UserInfo loginUserInfo) { this.loginUserInfo = loginUserInfo; }

    /** Sender card for a message to a non-friend, in the shape ContactJsonParser.parseContactResult reads. */
    public String getJsonData() {
        JsonObject user = new JsonObject();
        user.addProperty("archiveId", archiveId);
        user.addProperty("jid", JID);
        user.addProperty("nickName", nickname);
        UserInfo info = loginUserInfo;
        // When no UserInfo is attached, the card carries only archiveId, jid and nickName. For
        // example, archiveId "a1", JID "j1" and a null nickname give
        // {"ret":0,"oaUserInfo":{"archiveId":"a1","jid":"j1"}}.
        if (info != null) {
            user.addProperty("realName", info.getrealName());
            user.addProperty("headIcon", info.getheadIcon());
            user.addProperty("mainUrl", info.getmainUrl());
            user.addProperty("mobilePhone", info.getmobilePhone());
            user.addProperty("email", info.getemail());
            user.addProperty("enterpriseName", info.getenterpriseName());
            user.addProperty("departmentName", info.getdepartmentName());
            user.addProperty("postionName", info.getpostionName());
            user.addProperty("areaName", info.getareaName());
            // The key is areaId with a lower-case d, while the getter is getAreaID; readers of the
            // card must use the key's spelling.
            user.addProperty("areaId", info.getAreaID());
            user.addProperty("customerName", info.getcustomerName());
            user.addProperty("sex", info.getSex());
            user.addProperty("isPublic", info.getisPublic());
            user.addProperty("userType", info.getuserType());
            user.addProperty("loginName", info.getLoginName());
        }
        JsonObject root = new JsonObject();
        // ret is fixed at 0 on every call, and the user members sit one level down under
        // oaUserInfo.
        root.addProperty("ret", 0);
        root.add("oaUserInfo", user);
        // Gson leaves out the members that are null.
        return new Gson().toJson(root);
    }
}
