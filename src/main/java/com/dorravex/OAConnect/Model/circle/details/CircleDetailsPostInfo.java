/*
 * Read-only view of a post's header data: owner, nick name, head icon, level image,
 * authentication, creation date, numeric post type and its name, and whether it is praised.
 */
package com.dorravex.OAConnect.Model.circle.details;

public class CircleDetailsPostInfo {
    private String ownerId;
    private String nickName;
    private String headIcon;
    private String levelImage;
    private String authentication;
    private String createDate;
    private int postType;
    private String postTypeName;
    private boolean praised;
    private int commentTotal;

    public String getOwnerId() { return ownerId; }
    public String getNickName() { return nickName; }
    public String getHeadIcon() { return headIcon; }
    public String getLevelImage() { return levelImage; }
    public String getAuthentication() { return authentication; }
    public String getCreateDate() { return createDate; }
    public int getPostType() { return postType; }
    public String getPostTypeName() { return postTypeName; }
    public boolean isPraised() { return praised; }
    public int getCommentTotal() { return commentTotal; }
    /**
     * commentTotal is the only field with a setter, so it can be changed after loading while the
     * rest stay as read.
     */
    public void setCommentTotal(int commentTotal) { this.commentTotal = commentTotal; }
}
