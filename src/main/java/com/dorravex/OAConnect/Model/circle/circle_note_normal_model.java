/*
 * Mutable holder for a post's title, text and two image URL lists. The lists start empty and can
 * be swapped out whole through their setters.
 */
package com.dorravex.OAConnect.Model.circle;

import java.util.ArrayList;

public class circle_note_normal_model {
    private String title;
    private String content;
    private ArrayList<String> postImageList = new ArrayList<String>();
    private ArrayList<String> smallImageList = new ArrayList<String>();

    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public ArrayList<String> getPostImageList() { return postImageList; }
    /**
     * Replaces the list reference, so passing null makes getPostImageList return null.
     */
    public void setPostImageList(ArrayList<String> postImageList) { this.postImageList = postImageList; }
    public ArrayList<String> getSmallImageList() { return smallImageList; }
    public void setSmallImageList(ArrayList<String> smallImageList) { this.smallImageList = smallImageList; }
}
