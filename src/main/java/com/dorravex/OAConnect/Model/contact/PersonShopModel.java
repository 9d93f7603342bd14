/*
 * Read-only tree of strings and lists describing a shop: its link, icon, title and summary, a
 * nested Location, and a Goods node. Goods splits into a supply group and a purchase group, and
 * each group holds a list of ImageItem plus a "more" link. No setters exist, so each getter
 * returns the field exactly as it was filled. A node that is absent reads as null, so a caller
 * walking goods, then supply, then items must check every level.
 */
package com.dorravex.OAConnect.Model.contact;

import java.util.List;

public class PersonShopModel {
    private String url;
    private String icon;
    private String title;
    private String summary;
    private PersonShopModel.Location location;
    private PersonShopModel.Goods goods;

    public String getUrl() { return url; }
    public String getIcon() { return icon; }
    public String getTitle() { return title; }
    public String getSummary() { return summary; }
    public PersonShopModel.Location getLocation() { return location; }
    public PersonShopModel.Goods getGoods() { return goods; }

    /**
     * Coordinates are kept as the raw strings received and are never parsed into numbers here.
     */
    public static class Location {
        private String lng;
        private String lat;
        private String address;

        public String getLng() { return lng; }
        public String getLat() { return lat; }
        public String getAddress() { return address; }
    }

    /**
     * The two groups have the same shape, so one GoodsGroup type serves both sides.
     */
    public static class Goods {
        private PersonShopModel.GoodsGroup supply;
        private PersonShopModel.GoodsGroup purchase;

        public PersonShopModel.GoodsGroup getSupply() { return supply; }
        public PersonShopModel.GoodsGroup getPurchase() { return purchase; }
    }

    /**
     * Items can be null or empty independently of moreUrl; nothing here ties the two together.
     */
    public static class GoodsGroup {
        private List<ImageItem> items;
        private String moreUrl;

        public List<ImageItem> getItems() { return items; }
        public String getMoreUrl() { return moreUrl; }
    }
}
