/*
 * Message-type code plus a nested DataBean of public String fields for text, URL, time,
 * coordinates, address, preview image, property, size, ratio and path; data is null until
 * assigned.
 */
package com.dorravex.OAConnect.Model.collection;

public class CollectionDataModel {
    public int msgType;
    public CollectionDataModel.DataBean data;

    public static class DataBean {
        public String text;
        public String url;
        public String time;
        public String lat;
        public String lng;
        public String address;
        public String preImg;
        public String property;
        public String size;
        public String ratio;
        public String path;
    }
}
