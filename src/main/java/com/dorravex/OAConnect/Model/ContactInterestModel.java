/*
 * One suggested contact from ContactInterestParser, with a selection flag.
 */
package com.dorravex.OAConnect.Model;

public class ContactInterestModel {
    private int id;
    private String userId;
    private String userName;
    private String userIcon;
    /**
     * Starts true and the parser never changes it, so each parsed person begins selected; the
     * parser also leaves id at 0.
     */
    private boolean userSelected = true;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserIcon() { return userIcon; }
    public void setUserIcon(String userIcon) { this.userIcon = userIcon; }
    public void setUserSelected(boolean userSelected) { this.userSelected = userSelected; }
    public boolean isUserSelected() { return userSelected; }
}
