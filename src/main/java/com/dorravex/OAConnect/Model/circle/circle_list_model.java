/*
 * Holds one post in a circle list: author data, circle, type and style, text, counters, image URL
 * lists, praise and comment lists, and the reply being answered. The lists start empty so callers
 * can add to what the getters return. Equality rests only on note_Id, so two instances with the
 * same note_Id match in contains, indexOf or a HashSet.
 */
package com.dorravex.OAConnect.Model.circle;

import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPostReviewInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPraiseInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsReviewInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class circle_list_model {
    private int id;
    private String note_Id;
    private String circle_Id;
    private String circle_name;
    private String archiveId;
    private String icon;
    private String nickName;
    private String levelImage;
    private String authentication;
    private String classify;
    private String type;
    private int style;
    private String source;
    private String date;
    private String content;
    /**
     * Starts as empty text and has no setter in this class, so getAddress returns "" unless the
     * field is filled by other means.
     */
    private String address = "";
    private boolean jing;
    private int commentTotal;
    private int praiseTotal;
    /**
     * Kept apart from commentTotal and praiseTotal, each with its own setter; nothing in this
     * class copies one pair into the other.
     */
    private int tempCommentTotal;
    private int tempPraiseTotal;
    /**
     * Held as the string "false" rather than a boolean, so callers compare text.
     */
    private String isSupport = "false";
    /**
     * The image lists are created empty and have no setters, so the getters hand out the live list
     * and callers fill or clear it in place.
     */
    private ArrayList<String> postImageList = new ArrayList<String>();
    private ArrayList<String> smallImageList = new ArrayList<String>();
    /**
     * Praise entries match by archiveId and comment entries by id through their equals methods, so
     * contains and remove on these lists work on those keys.
     */
    private List<CircleDetailsPraiseInfo> praiseList = new ArrayList<CircleDetailsPraiseInfo>();
    private ArrayList<CircleDetailsReviewInfo> commentList = new ArrayList<CircleDetailsReviewInfo>();
    /**
     * Write-only here: it is set through setClickReplyInfo but never read in this class.
     */
    private CircleDetailsPostReviewInfo clickReplyInfo;

    public void setId(int id) { this.id = id; }
    public String getNote_Id() { return note_Id; }
    public void setNote_Id(String note_Id) { this.note_Id = note_Id; }
    public String getCircle_Id() { return circle_Id; }
    public void setCircle_Id(String circle_Id) { this.circle_Id = circle_Id; }
    public String getCircle_name() { return circle_name; }
    public void setCircle_name(String circle_name) { this.circle_name = circle_name; }
    public String getArchiveId() { return archiveId; }
    public void setArchiveId(String archiveId) { this.archiveId = archiveId; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getLevelImage() { return levelImage; }
    public String getAuthentication() { return authentication; }
    public String getClassify() { return classify; }
    public void setClassify(String classify) { this.classify = classify; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getStyle() { return style; }
    public void setStyle(int style) { this.style = style; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getAddress() { return address; }
    /**
     * jing has a getter but no setter, so it stays false unless assigned by other means.
     */
    public boolean getJing() { return jing; }
    public int getCommentTotal() { return commentTotal; }
    public void setCommentTotal(int commentTotal) { this.commentTotal = commentTotal; }
    public int getPraiseTotal() { return praiseTotal; }
    public void setPraiseTotal(int praiseTotal) { this.praiseTotal = praiseTotal; }
    public int getTempCommentTotal() { return tempCommentTotal; }
    public void setTempCommentTotal(int tempCommentTotal) { this.tempCommentTotal = tempCommentTotal; }
    public int getTempPraiseTotal() { return tempPraiseTotal; }
    public void setTempPraiseTotal(int tempPraiseTotal) { this.tempPraiseTotal = tempPraiseTotal; }
    public String getIsSupport() { return isSupport; }
    public void setIsSupport(String isSupport) { this.isSupport = isSupport; }
    public ArrayList<String> getPostImageList() { return postImageList; }
    public ArrayList<String> getSmallImageList() { return smallImageList; }
    public List<CircleDetailsPraiseInfo> getPraiseList() { return praiseList; }
    public ArrayList<CircleDetailsReviewInfo> getCommentList() { return commentList; }
    public void setClickReplyInfo(CircleDetailsPostReviewInfo clickReplyInfo) { this.clickReplyInfo = clickReplyInfo; }

    /**
     * Compares only note_Id, so counters or lists may differ between equal instances, and two null
     * ids count as equal. hashCode uses the same field, which keeps the pair consistent for hash
     * sets.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof circle_list_model && Objects.equals(note_Id, ((circle_list_model) o).note_Id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(note_Id);
    }
}
