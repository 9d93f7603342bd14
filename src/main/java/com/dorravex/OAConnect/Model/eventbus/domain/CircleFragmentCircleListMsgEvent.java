/*
 * Event that can also carry a circle_info and a source string. Its three constructors add these
 * one at a time: the four-argument form leaves both null, and the five-argument form leaves source
 * null. Listeners must therefore null-check whichever extra field they read.
 */
package com.dorravex.OAConnect.Model.eventbus.domain;

import com.dorravex.OAConnect.Model.circle.circle_info;
import java.util.Date;

public class CircleFragmentCircleListMsgEvent extends BaseMsgEvent {
    public circle_info circleInfo;
    public String source;

    public CircleFragmentCircleListMsgEvent(String mid, String content, Date datetime, int type) {
        super(mid, content, datetime, type);
    }

    public CircleFragmentCircleListMsgEvent(String mid, String content, Date datetime, int type, circle_info circleInfo) {
        super(mid, content, datetime, type);
        this.circleInfo = circleInfo;
    }

    public CircleFragmentCircleListMsgEvent(String mid, String content, Date datetime, int type, circle_info circleInfo, String source) {
        super(mid, content, datetime, type);
        this.circleInfo = circleInfo;
        this.source = source;
    }
}
