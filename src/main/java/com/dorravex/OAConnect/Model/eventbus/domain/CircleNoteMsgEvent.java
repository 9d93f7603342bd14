package com.dorravex.OAConnect.Model.eventbus.domain;

import com.dorravex.OAConnect.Model.circle.circle_list_model;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsReviewInfo;
import java.util.Date;

/**
 * Event for changes to a circle note, with three constructors that fill different fields. The
 * first sets circleModel and source, leaving postion 0 and dataType null. The second sets a
 * position, id, reply text, source and dataType. The third sets a position, a review info object,
 * source and dataType. A listener must know which constructor built the event before reading a
 * field, because the others stay null or 0.
 */
public class CircleNoteMsgEvent extends BaseMsgEvent {
    public CircleNoteMsgEvent.CircleNoteSource source;
    public CircleNoteMsgEvent.CircleDataType dataType;
    public int postion;
    public String id;
    public String replyContent;
    public CircleDetailsReviewInfo reviewInfo;
    public circle_list_model circleModel;

    public CircleNoteMsgEvent(String mid, String content, Date datetime, int type, circle_list_model circleModel, CircleNoteMsgEvent.CircleNoteSource source) {
        super(mid, content, datetime, type);
        this.circleModel = circleModel;
        this.source = source;
    }

    public CircleNoteMsgEvent(String mid, String content, Date datetime, int type, int postion, String id, String replyContent, CircleNoteMsgEvent.CircleNoteSource source, CircleNoteMsgEvent.CircleDataType dataType) {
        super(mid, content, datetime, type);
        this.postion = postion;
        this.id = id;
        this.replyContent = replyContent;
        this.source = source;
        this.dataType = dataType;
    }

    public CircleNoteMsgEvent(String mid, String content, Date datetime, int type, int postion, CircleDetailsReviewInfo reviewInfo, CircleNoteMsgEvent.CircleNoteSource source, CircleNoteMsgEvent.CircleDataType dataType) {
        super(mid, content, datetime, type);
        this.postion = postion;
        this.reviewInfo = reviewInfo;
        this.source = source;
        this.dataType = dataType;
    }

    /**
     * The kind of change reported; the value stays null for events built with the first
     * constructor.
     */
    public enum CircleDataType {
        Support, Observation, Delete;
    }

    /**
     * The screen or component an event comes from. This enum is separate from the same-named one
     * in CircleReviewDetailsMsgEvent, so values of the two cannot be compared or swapped.
     */
    public enum CircleNoteSource {
        CircleDetails, CircleFragmentMyList, CircleFriendList, CircleMyIndustryLabel, CircleMyListFragment, CirclePost, CirclePostList, CircleReviewDetails, CircleSupplyPost, CircleTrends, NxinChatMessagePacketReceiveNotify;
    }
}
