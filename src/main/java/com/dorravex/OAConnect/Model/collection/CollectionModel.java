/*
 * Serializable public-field record of one collected item: its ids, type, origin, dates and URLs,
 * three text fields, a sync flag, and the message fields also found in
 * CollectionDataModel.DataBean.
 */
package com.dorravex.OAConnect.Model.collection;

import java.io.Serializable;

public class CollectionModel implements Serializable {
    public int tableId;
    public String collectID;
    public int collectType;
    public String originId;
    public String originImg;
    public String originName;
    public String datetime;
    public String resourceId;
    public String imgUrl;
    public String siteUrl;
    /**
     * These three start as empty text, not null, unlike the other Strings.
     */
    public String content1 = "";
    public String content2 = "";
    public String data = "";
    public int isSync;
    public int msgType;
    public String text;
    public String url;
    public String time;
    public String lat;
    public String lng;
    public String address;
    public String path;
    public String preImg;
    public String size;
    public String ratio;
}
