/*
 * Groups the two parts of a login result, the public ofUser and userInfo, with a token, archive id
 * and user id behind accessors.
 */
package com.dorravex.OAConnect.Model;

public class LoginUserModel {
    public OfUserModel ofUser;
    public UserInfo userInfo;
    /**
     * Starts as an empty string, but setTokenID stores null as given.
     */
    private String tokenID = "";
    private String archiveId;
    private String userID;

    public String getTokenID() { return tokenID; }
    public void setTokenID(String tokenID) { this.tokenID = tokenID; }
    public String getArchiveId() { return archiveId; }
    public void setArchiveId(String archiveId) { this.archiveId = archiveId; }
    public String getUserID() { return userID; }
    public void setUserID(String userID) { this.userID = userID; }
}
