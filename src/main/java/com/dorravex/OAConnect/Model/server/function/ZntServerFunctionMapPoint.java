/*
 * Mutable holder for one point shown on a map. It holds identifiers, longitude and latitude, tip
 * text, icon, heading and link, plus a click type, index, size, quadrant, a list of integer
 * positions and a boolean state. Callers fill it piecewise through setters, and nothing in it
 * checks or converts the values.
 */
package com.dorravex.OAConnect.Model.server.function;

import java.util.ArrayList;

public class ZntServerFunctionMapPoint {
    private String id;
    private String sid;
    private String origin;
    private String type;
    /**
     * Longitude and latitude are kept as strings and returned exactly as set, with no numeric
     * parsing or range check.
     */
    private String lng;
    private String lat;
    private String tips;
    private String icon;
    /**
     * Starts at -1 rather than Java's default 0, so reading it before setClickType gives -1.
     */
    private int clickType = -1;
    private String head;
    private String url;
    private int index;
    private int size;
    private int quadrant;
    /**
     * The getter returns this same list object, so a caller's changes to it show up in the point.
     */
    private ArrayList<Integer> infoPostion;
    private boolean state;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = sid; }
    public String getOrigin() { return origin; }
    public void setOrigin(String origin) { this.origin = origin; }
    public void setType(String type) { this.type = type; }
    public String getLng() { return lng; }
    public void setLng(String lng) { this.lng = lng; }
    public String getLat() { return lat; }
    public void setLat(String lat) { this.lat = lat; }
    public String getTips() { return tips; }
    public void setTips(String tips) { this.tips = tips; }
    public void setIcon(String icon) { this.icon = icon; }
    public int getClickType() { return clickType; }
    public void setClickType(int clickType) { this.clickType = clickType; }
    public void setHead(String head) { this.head = head; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public void setIndex(int index) { this.index = index; }
    public void setSize(int size) { this.size = size; }
    public int getQuadrant() { return quadrant; }
    public void setQuadrant(int quadrant) { this.quadrant = quadrant; }
    public ArrayList<Integer> getInfoPostion() { return infoPostion; }
    public void setInfoPostion(ArrayList<Integer> infoPostion) { this.infoPostion = infoPostion; }
    public void setState(boolean state) { this.state = state; }
    public boolean isState() { return state; }

    public String getIcon() { return icon; }
    public String getHead() { return head; }
    public int getIndex() { return index; }
    public int getSize() { return size; }
}
