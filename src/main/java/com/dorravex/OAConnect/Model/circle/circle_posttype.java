/*
 * Describes one post type with its id, name, an isNative flag and a URL, plus an int row id that
 * can be set but has no getter.
 */
package com.dorravex.OAConnect.Model.circle;

public class circle_posttype {
    private int id;
    private String posttypeid;
    private String posttypename;
    private boolean isNative;
    private String url;

    public void setId(int id) { this.id = id; }
    public String getPosttypeid() { return posttypeid; }
    public void setPosttypeid(String posttypeid) { this.posttypeid = posttypeid; }
    public String getPosttypename() { return posttypename; }
    public void setPosttypename(String posttypename) { this.posttypename = posttypename; }
    /**
     * The boolean accessors are named isNative and setNative, so bean-style tools see a property
     * called native.
     */
    public boolean isNative() { return isNative; }
    public void setNative(boolean isNative) { this.isNative = isNative; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
