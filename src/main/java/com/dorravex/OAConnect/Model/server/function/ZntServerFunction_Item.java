/*
 * Serializable model of one function item: an id, a title, two login flags and a Func with left
 * and right lists of entries. Each entry holds its own title, icon, link and login flag. All three
 * classes are read-only through getters, and the nested classes are static and Serializable too,
 * so the nested objects of an item are serializable types as well.
 */
package com.dorravex.OAConnect.Model.server.function;

import java.io.Serializable;
import java.util.List;

public class ZntServerFunction_Item implements Serializable {
    private String id;
    private String title;
    private boolean isLogin;
    private boolean isPoiLogin;
    private ZntServerFunction_Item.Func func;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public boolean isLogin() { return isLogin; }
    public boolean isPoiLogin() { return isPoiLogin; }
    public ZntServerFunction_Item.Func getFunc() { return func; }

    /**
     * Two sides of entries; either list can be null if never filled, since nothing here creates
     * them.
     */
    public static class Func implements Serializable {
        private List<ZntServerFunction_Item.FuncEntry> left;
        private List<ZntServerFunction_Item.FuncEntry> right;

        public List<ZntServerFunction_Item.FuncEntry> getLeft() { return left; }
        public List<ZntServerFunction_Item.FuncEntry> getRight() { return right; }
    }

    public static class FuncEntry implements Serializable {
        private String title;
        private String icon;
        private String url;
        private boolean isLogin;

        public String getTitle() { return title; }
        public String getIcon() { return icon; }
        public String getUrl() { return url; }
        public boolean isLogin() { return isLogin; }
    }
}
