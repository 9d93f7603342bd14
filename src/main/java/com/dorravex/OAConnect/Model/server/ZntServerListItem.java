/*
 * Public-field holder for a list entry; the score is a float and every other field is a string.
 */
package com.dorravex.OAConnect.Model.server;

public class ZntServerListItem {
    public String sid;
    public String archiveId;
    public String nickName;
    public String headIcon;
    public String desc;
    public String area;
    public String datetime;
    public String distance;
    public float score;
}
