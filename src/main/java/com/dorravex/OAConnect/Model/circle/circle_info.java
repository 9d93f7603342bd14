/*
 * Serializable record of one circle, holding its id, name, subtitle, image URL, date and an isadd
 * flag string, all filled through setters.
 */
package com.dorravex.OAConnect.Model.circle;

import java.io.Serializable;
import java.util.Objects;

public class circle_info implements Serializable {
    /**
     * Local row id with a setter and no getter; it plays no part in equality.
     */
    private int id;
    private String circleid;
    private String circlename;
    private String subtitle;
    private String imgUrl;
    private String date;
    private String isadd;

    public void setId(int id) { this.id = id; }
    public String getCircleid() { return circleid; }
    public void setCircleid(String circleid) { this.circleid = circleid; }
    public String getCirclename() { return circlename; }
    public void setCirclename(String circlename) { this.circlename = circlename; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getIsadd() { return isadd; }
    public void setIsadd(String isadd) { this.isadd = isadd; }

    /**
     * Equality and hashing use only circleid. Two records with the same circleid but different
     * names or dates count as the same in lists and hash sets, and two null ids are also equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof circle_info && Objects.equals(circleid, ((circle_info) o).circleid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(circleid);
    }
}
