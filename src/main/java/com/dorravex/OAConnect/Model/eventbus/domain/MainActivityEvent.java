/*
 * Event whose meaning is chosen by a MainActivityEventType and not only by the base int type. The
 * second constructor puts the date first and passes an empty mid to the first one.
 */
package com.dorravex.OAConnect.Model.eventbus.domain;

import java.util.Date;

public class MainActivityEvent extends BaseMsgEvent {
    public MainActivityEvent.MainActivityEventType eventType;

    public MainActivityEvent(String mid, String content, Date datetime, int type, MainActivityEvent.MainActivityEventType eventType) {
        super(mid, content, datetime, type);
        this.eventType = eventType;
    }

    public MainActivityEvent(Date datetime, int type, MainActivityEvent.MainActivityEventType eventType, String content) {
        this("", content, datetime, type, eventType);
    }

    public MainActivityEvent.MainActivityEventType getEventType() { return eventType; }

    public enum MainActivityEventType {
        /**
         * Each constant's value equals its declaration position, 0 to 9. The value is stored
         * separately, though, so reordering the constants changes ordinal() but not getValue().
         */
        SyncDataEvent(0), TokenLoginEvent(1), Verifyuser(2), verified(3), CircleTrendNumber(4), FinishMain(5), RefaceMainHomeIcon(6), ServerIsNullFragment(7), ShowServiceDialog(8), SendCarAddLog(9);

        private final int value;

        MainActivityEventType(int value) { this.value = value; }

        public int getValue() { return value; }
    }
}
