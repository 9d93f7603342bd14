/*
 * Read-only model pairing a shop list with a list of function groups; each ShopInfo holds a name,
 * icon and link. Neither list is created here.
 */
package com.dorravex.OAConnect.Model.server.function;

import java.util.List;

public class ZntServerInfo {
    private List<ZntServerInfo.ShopInfo> shopList;
    private List<ZntServerFunction> infos;

    public List<ZntServerInfo.ShopInfo> getShopList() { return shopList; }
    public List<ZntServerFunction> getInfos() { return infos; }

    public static class ShopInfo {
        private String name;
        private String icon;
        private String url;

        public String getName() { return name; }
        public String getIcon() { return icon; }
        public String getUrl() { return url; }
    }
}
