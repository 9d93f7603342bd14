/*
 * Holds one reply under a comment: its id, text, parent reply id, and the archive id and name of
 * the replier and of the one replied to, all with getters and setters.
 */
package com.dorravex.OAConnect.Model.circle.details;

public class CircleDetailsPostReviewInfo {
    private String id;
    private String content;
    /**
     * No equals or hashCode is defined here, so list lookups on these replies compare object
     * identity, not id.
     */
    private String parentReplyId;
    /**
     * The reply and toReply pairs each keep an archive id beside a name, and setting one does not
     * change the other.
     */
    private String replyArchiveId;
    private String replyName;
    private String toReplyArchiveId;
    private String toReplyName;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getParentReplyId() { return parentReplyId; }
    public void setParentReplyId(String parentReplyId) { this.parentReplyId = parentReplyId; }
    public String getReplyArchiveId() { return replyArchiveId; }
    public void setReplyArchiveId(String replyArchiveId) { this.replyArchiveId = replyArchiveId; }
    public String getReplyName() { return replyName; }
    public void setReplyName(String replyName) { this.replyName = replyName; }
    public String getToReplyArchiveId() { return toReplyArchiveId; }
    public void setToReplyArchiveId(String toReplyArchiveId) { this.toReplyArchiveId = toReplyArchiveId; }
    public String getToReplyName() { return toReplyName; }
    public void setToReplyName(String toReplyName) { this.toReplyName = toReplyName; }
}
