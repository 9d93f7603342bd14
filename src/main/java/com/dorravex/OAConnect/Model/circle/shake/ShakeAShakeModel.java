/*
 * Public-field record of one item; type starts at 1 and every other field at null or 0.
 */
package com.dorravex.OAConnect.Model.circle.shake;

public class ShakeAShakeModel {
    public int id;
    public String dataid;
    public String title;
    public String content;
    public String imageurl;
    public String remark;
    public String url;
    public int type = 1;
    public String json_content;
}
