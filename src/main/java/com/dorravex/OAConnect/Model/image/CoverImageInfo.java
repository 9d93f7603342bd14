/*
 * Serializable, read-only image entry with an id, title, image link, and int price and status.
 */
package com.dorravex.OAConnect.Model.image;

import java.io.Serializable;

public class CoverImageInfo implements Serializable {
    private String id;
    private String title;
    private String imageUrl;
    private int price;
    private int status;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getImageUrl() { return imageUrl; }
    public int getPrice() { return price; }
    public int getStatus() { return status; }
}
