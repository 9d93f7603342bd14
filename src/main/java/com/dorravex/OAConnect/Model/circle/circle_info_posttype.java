/*
 * Serializable pair linking a circle id to a post-type id, plus an int id that can be set but not
 * read here. It defines no equals, so instances compare by identity.
 */
package com.dorravex.OAConnect.Model.circle;

import java.io.Serializable;

public class circle_info_posttype implements Serializable {
    private int id;
    private String circleid;
    private String posttypeid;

    public void setId(int id) { this.id = id; }
    public String getCircleid() { return circleid; }
    public void setCircleid(String circleid) { this.circleid = circleid; }
    public String getPosttypeid() { return posttypeid; }
    public void setPosttypeid(String posttypeid) { this.posttypeid = posttypeid; }
}
