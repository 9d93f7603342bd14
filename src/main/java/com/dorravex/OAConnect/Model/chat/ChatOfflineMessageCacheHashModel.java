/*
 * Adds value equality to ChatOfflineMessageCacheModel using only msgSource, fromJID, toJID and
 * roomID, each compared null-safely through Objects. Content, message type and the attached object
 * are ignored, so two entries that differ only in those fields count as duplicates.
 */
package com.dorravex.OAConnect.Model.chat;

import java.util.Objects;

public class ChatOfflineMessageCacheHashModel extends ChatOfflineMessageCacheModel {

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChatOfflineMessageCacheHashModel)) {
            return false;
        }
        ChatOfflineMessageCacheHashModel m = (ChatOfflineMessageCacheHashModel) o;
        return Objects.equals(getMsgSource(), m.getMsgSource()) && Objects.equals(getFromJID(), m.getFromJID())
                && Objects.equals(getToJID(), m.getToJID()) && Objects.equals(getRoomID(), m.getRoomID());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getMsgSource(), getFromJID(), getToJID(), getRoomID());
    }
}
