/*
 * Holds one comment on a post with its author data, text and date, the replies under it and the
 * praises on it. The two lists are recreated empty by their getters whenever they are null, so
 * callers can append without a null check. Three transient fields carry extra state set through
 * setters, and equality rests on id.
 */
package com.dorravex.OAConnect.Model.circle.details;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CircleDetailsReviewInfo {
    private String id;
    private String postId;
    private String archiveId;
    private String name;
    private String headIcon;
    private String authentication;
    private String content;
    private String createDate;
    private List<CircleDetailsPostReviewInfo> postReplyVos = new ArrayList<CircleDetailsPostReviewInfo>();
    private List<CircleDetailsPostPraiseInfo> praiseList = new ArrayList<CircleDetailsPostPraiseInfo>();
    /**
     * Marked transient, so serializers that honour the modifier skip these three fields; they
     * start null or false on each new instance.
     */
    private transient CircleDetailsPostPraiseInfo myPraiseInfo;
    private transient CircleDetailsPostReviewInfo clickReplyInfo;
    private transient boolean animation;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPostId() { return postId; }
    public void setPostId(String postId) { this.postId = postId; }
    public String getArchiveId() { return archiveId; }
    public void setArchiveId(String archiveId) { this.archiveId = archiveId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getHeadIcon() { return headIcon; }
    public void setHeadIcon(String headIcon) { this.headIcon = headIcon; }
    public String getAuthentication() { return authentication; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getCreateDate() { return createDate; }
    public void setCreateDate(String createDate) { this.createDate = createDate; }
    /**
     * Checks for null because setPostReplyVos or a deserializer may store null. After
     * setPostReplyVos(null), the first call creates an empty list and later calls return that same
     * list.
     */
    public List<CircleDetailsPostReviewInfo> getPostReplyVos() {
        if (postReplyVos == null) {
            postReplyVos = new ArrayList<CircleDetailsPostReviewInfo>();
        }
        return postReplyVos;
    }
    public void setPostReplyVos(List<CircleDetailsPostReviewInfo> postReplyVos) { this.postReplyVos = postReplyVos; }
    /**
     * Same null repair as getPostReplyVos, applied to the praise list.
     */
    public List<CircleDetailsPostPraiseInfo> getPraiseList() {
        if (praiseList == null) {
            praiseList = new ArrayList<CircleDetailsPostPraiseInfo>();
        }
        return praiseList;
    }
    public void setPraiseList(List<CircleDetailsPostPraiseInfo> praiseList) { this.praiseList = praiseList; }
    public CircleDetailsPostPraiseInfo getMyPraiseInfo() { return myPraiseInfo; }
    public void setMyPraiseInfo(CircleDetailsPostPraiseInfo myPraiseInfo) { this.myPraiseInfo = myPraiseInfo; }
    public CircleDetailsPostReviewInfo getClickReplyInfo() { return clickReplyInfo; }
    public void setClickReplyInfo(CircleDetailsPostReviewInfo clickReplyInfo) { this.clickReplyInfo = clickReplyInfo; }
    public void setAnimation(boolean animation) { this.animation = animation; }
    public boolean isAnimation() { return animation; }

    /**
     * Equality uses only id, so a comment built from new data with the same id matches an existing
     * list entry; hashCode uses the same field.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CircleDetailsReviewInfo && Objects.equals(id, ((CircleDetailsReviewInfo) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
