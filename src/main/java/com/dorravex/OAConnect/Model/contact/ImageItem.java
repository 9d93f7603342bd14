/*
 * Plain holder for one picture entry: a title, an image, a link and a tips string. Title, image
 * and url each have a getter and a setter, while tips has only a getter.
 */
package com.dorravex.OAConnect.Model.contact;

public class ImageItem {
    private String title;
    private String image;
    private String url;
    private String tips;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getTips() { return tips; }
}
