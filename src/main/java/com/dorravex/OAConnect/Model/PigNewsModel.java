/*
 * Carries one news item's image URL, id, title and link, which the single constructor sets
 * together into public fields.
 */
package com.dorravex.OAConnect.Model;

public class PigNewsModel {
    public String imgUrl;
    public String infoId;
    public String infoTitle;
    public String linkUrl;

    public PigNewsModel(String imgUrl, String infoId, String infoTitle, String linkUrl) {
        this.imgUrl = imgUrl;
        this.infoId = infoId;
        this.infoTitle = infoTitle;
        this.linkUrl = linkUrl;
    }
}
