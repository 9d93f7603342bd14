/*
 * Event carrying a chat message and video path and time, tagged by an eventType chosen from the
 * three int constants. Its implicit no-arg constructor uses BaseMsgEvent's empty constructor, so
 * mid, content and datetime stay null and type stays 0.
 */
package com.dorravex.OAConnect.Model.eventbus.domain;

import com.dorravex.OAConnect.Model.chat.BaseChatMessage;

public class BaseChatMsgEvent extends BaseMsgEvent {
    /**
     * The three values below are the intended eventType codes: 1, 2 and 3.
     */
    public static final int updateVideoPath = 1;
    public static final int passVideoInfo = 2;
    public static final int jsVideoInfo = 3;
    /**
     * -1 matches none of the constants, so a listener can tell that setEventType was never called.
     */
    private int eventType = -1;
    private BaseChatMessage chatMsg;
    private String videoPath;
    private String videoTime;

    public int getEventType() { return eventType; }
    public void setEventType(int eventType) { this.eventType = eventType; }
    public BaseChatMessage getChatMsg() { return chatMsg; }
    public void setChatMsg(BaseChatMessage chatMsg) { this.chatMsg = chatMsg; }
    public String getVideoPath() { return videoPath; }
    public void setVideoPath(String videoPath) { this.videoPath = videoPath; }
    public String getVideoTime() { return videoTime; }
    public void setVideoTime(String videoTime) { this.videoTime = videoTime; }
}
