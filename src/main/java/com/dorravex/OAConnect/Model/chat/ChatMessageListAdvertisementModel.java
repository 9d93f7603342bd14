/*
 * Holds three String fields with getters and setters that only read or assign them; there are no
 * defaults, so each field stays null until set.
 */
package com.dorravex.OAConnect.Model.chat;

public class ChatMessageListAdvertisementModel {
    public String imaeURL;
    public String URL;
    public String state;

    public String getImaeURL() { return imaeURL; }
    public void setImaeURL(String imaeURL) { this.imaeURL = imaeURL; }
    public String getURL() { return URL; }
    public void setURL(String URL) { this.URL = URL; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
}
