/*
 * Mutable label holding text, an image link and a navigation flag. The flag is set by
 * setNavigation and read by isNavigation.
 */
package com.dorravex.OAConnect.Model.server;

public class ZntServerMapBottomLabelThird {
    private String text;
    private String imgUrl;
    private boolean navigation;

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public void setNavigation(boolean navigation) { this.navigation = navigation; }
    public boolean isNavigation() { return navigation; }
}
