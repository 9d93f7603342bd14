/*
 * Holds one trend record: ids and names for a from side and a to side, ids and text for the
 * related post, comment and reply, share fields and a style number. Every field is a plain getter
 * and setter pair with no defaults or checks, so unset Strings read as null and unset ints as 0.
 */
package com.dorravex.OAConnect.Model.circle;

public class circle_trends_list_model {
    /**
     * Int row id with accessors getID and setID, kept apart from the String trendsId.
     */
    private int ID;
    private String trendsId;
    /**
     * trendType keeps the raw code string while type keeps an enum, and neither setter updates the
     * other. After setTrendType the enum can be derived with
     * circle_trend_TypeEnum.setCircle_trend_TypeEnum, which gives other for unknown codes.
     */
    private String trendType;
    /**
     * Starts as null, not other, until setType is called.
     */
    private circle_trend_TypeEnum type;
    /**
     * cmtCont, replyCont and postCont hold comment, reply and post text beside commentId, replyId
     * and postId; the class does not check that a text has a matching id.
     */
    private String cmtCont;
    private String commentId;
    private String content;
    private String date;
    /**
     * Archive ids for the from side, the owner and the to side are stored as separate Strings,
     * each with its own getter and setter.
     */
    private String fromArchiveId;
    private String fromHeadIcon;
    private String fromName;
    private String ownerArchiveId;
    private String postCont;
    private String postId;
    private String postImg;
    private String postOwnerName;
    private String replyCont;
    private String replyId;
    /**
     * The share fields are independent of postImg and content, and each is stored exactly as set.
     */
    private String shareIcon;
    private String shareSummary;
    private String shareUrl;
    /**
     * An int, so it reads 0 until set.
     */
    private int style;
    private String toArchiveId;
    private String toName;

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public String getTrendsId() { return trendsId; }
    public void setTrendsId(String trendsId) { this.trendsId = trendsId; }
    public String getTrendType() { return trendType; }
    public void setTrendType(String trendType) { this.trendType = trendType; }
    public circle_trend_TypeEnum getType() { return type; }
    public void setType(circle_trend_TypeEnum type) { this.type = type; }
    public String getCmtCont() { return cmtCont; }
    public void setCmtCont(String cmtCont) { this.cmtCont = cmtCont; }
    public String getCommentId() { return commentId; }
    public void setCommentId(String commentId) { this.commentId = commentId; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getFromArchiveId() { return fromArchiveId; }
    public void setFromArchiveId(String fromArchiveId) { this.fromArchiveId = fromArchiveId; }
    public String getFromHeadIcon() { return fromHeadIcon; }
    public void setFromHeadIcon(String fromHeadIcon) { this.fromHeadIcon = fromHeadIcon; }
    public String getFromName() { return fromName; }
    public void setFromName(String fromName) { this.fromName = fromName; }
    public String getOwnerArchiveId() { return ownerArchiveId; }
    public void setOwnerArchiveId(String ownerArchiveId) { this.ownerArchiveId = ownerArchiveId; }
    public String getPostCont() { return postCont; }
    public void setPostCont(String postCont) { this.postCont = postCont; }
    public String getPostId() { return postId; }
    public void setPostId(String postId) { this.postId = postId; }
    public String getPostImg() { return postImg; }
    public void setPostImg(String postImg) { this.postImg = postImg; }
    public String getPostOwnerName() { return postOwnerName; }
    public void setPostOwnerName(String postOwnerName) { this.postOwnerName = postOwnerName; }
    public String getReplyCont() { return replyCont; }
    public void setReplyCont(String replyCont) { this.replyCont = replyCont; }
    public String getReplyId() { return replyId; }
    public void setReplyId(String replyId) { this.replyId = replyId; }
    public String getShareIcon() { return shareIcon; }
    public void setShareIcon(String shareIcon) { this.shareIcon = shareIcon; }
    public String getShareSummary() { return shareSummary; }
    public void setShareSummary(String shareSummary) { this.shareSummary = shareSummary; }
    public String getShareUrl() { return shareUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
    public int getStyle() { return style; }
    public void setStyle(int style) { this.style = style; }
    public String getToArchiveId() { return toArchiveId; }
    public void setToArchiveId(String toArchiveId) { this.toArchiveId = toArchiveId; }
    public String getToName() { return toName; }
    public void setToName(String toName) { this.toName = toName; }
}
