/*
 * Event for an action on a review, built by one constructor that sets every field at once. It
 * carries an id, reply text, the review info, the reply that was clicked, a source and a data
 * type. Each argument is stored as given, so any of them may be null if the caller passes null.
 */
package com.dorravex.OAConnect.Model.eventbus.domain;

import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPostReviewInfo;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsReviewInfo;
import java.util.Date;

public class CircleReviewDetailsMsgEvent extends BaseMsgEvent {
    public String id;
    public String replyContent;
    public CircleDetailsReviewInfo reviewInfo;
    public CircleDetailsPostReviewInfo clickReplyInfo;
    public CircleReviewDetailsMsgEvent.CircleNoteSource source;
    public CircleReviewDetailsMsgEvent.CircleDataType dataType;

    public CircleReviewDetailsMsgEvent(String mid, String content, Date datetime, int type, String id, String replyContent, CircleDetailsReviewInfo reviewInfo, CircleDetailsPostReviewInfo clickReplyInfo, CircleReviewDetailsMsgEvent.CircleNoteSource source, CircleReviewDetailsMsgEvent.CircleDataType dataType) {
        super(mid, content, datetime, type);
        this.id = id;
        this.replyContent = replyContent;
        this.reviewInfo = reviewInfo;
        this.clickReplyInfo = clickReplyInfo;
        this.source = source;
        this.dataType = dataType;
    }

    /**
     * Two kinds of action only.
     */
    public enum CircleDataType {
        Praise, Reply;
    }

    /**
     * Has a single constant, so every event built with a non-null source carries this value.
     */
    public enum CircleNoteSource {
        CircleReviewDetails;
    }
}
