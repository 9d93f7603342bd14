/*
 * Public-field record of one splash ad as AdvertisementJsonParser fills it; the parser never sets
 * id, so it stays 0.
 */
package com.dorravex.OAConnect.Model;

public class AdvertisementModel {
    public int id;
    public int dataid;
    /**
     * Start and end times are longs read with JsonFields.number, and they are 0 when absent.
     */
    public long adStartTime;
    public long adEndTime;
    public int adShowTime;
    public String adImagePath;
    public String adLinkUrl;
    public String adType;
    public String isEnable;
    public int level1;
    public int level2;

    public int getId() { return id; }
    public int getDataid() { return dataid; }
    public long getAdStartTime() { return adStartTime; }
    public long getAdEndTime() { return adEndTime; }
    public int getAdShowTime() { return adShowTime; }
    public String getAdImagePath() { return adImagePath; }
    public String getAdLinkUrl() { return adLinkUrl; }
    public String getIsEnable() { return isEnable; }
}
