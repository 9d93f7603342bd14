/*
 * Row object for an area entry: numeric id and parent id, code strings, a name, a rank, an axis
 * string, and latitude, longitude and zoom. All fields are public. Only the id, name, rank and
 * axis have getters; the rest are read directly. The setters only assign and do no checks.
 * Coordinates and zoom stay strings and are never parsed here, so any numeric use must convert
 * them and handle bad or null text.
 */
package com.dorravex.OAConnect.Model;

public class dbn_area_Model {
    public int area_id;
    public int parent_id;
    public String area_code;
    public String area_name;
    public String area_full_code;
    public String rank;
    public String axis;
    public String Area_lat;
    public String Area_lng;
    public String Area_zoom;

    public int getarea_id() { return area_id; }
    public void setarea_id(int area_id) { this.area_id = area_id; }
    public void setparent_id(int parent_id) { this.parent_id = parent_id; }
    public void setarea_code(String area_code) { this.area_code = area_code; }
    public String getarea_name() { return area_name; }
    public void setarea_name(String area_name) { this.area_name = area_name; }
    public void setarea_full_code(String area_full_code) { this.area_full_code = area_full_code; }
    public String getrank() { return rank; }
    public void setrank(String rank) { this.rank = rank; }
    public String getaxis() { return axis; }
    public void setaxis(String axis) { this.axis = axis; }
    public void setArea_lat(String Area_lat) { this.Area_lat = Area_lat; }
    public void setArea_lng(String Area_lng) { this.Area_lng = Area_lng; }
    public void setArea_zoom(String Area_zoom) { this.Area_zoom = Area_zoom; }
}
