/*
 * Holds one conversation-list row as public fields with plain accessors, and defines equality by
 * conversation rather than by row identity. equals and hashCode both derive from conversationKey,
 * which is built from the account type and the participants. Two instances with different ids,
 * content or unread counts therefore still match when they describe the same conversation. Rows
 * stay Serializable, so a deserialized copy can still be found in hash-based collections by that
 * key.
 */
package com.dorravex.OAConnect.Model.chat;

import com.dorravex.OAConnect.Data.ChatAccountType;
import java.io.Serializable;

public class ChatMessageList implements Serializable {
    public int msgList_id;
    public String msg_msgid;
    public String msgList_content;
    public String msgList_account_type;
    public String msgList_from;
    public String msgList_to;
    public int msgList_UnReadCount;
    public String msgList_msgType;
    public String msgList_publicid;
    public long msgList_datetime;
    public String msgList_Source;
    public int msgList_top;
    public int msgList_state;
    public String msgList_type;
    public String msgList_property;
    public String msgList_username;
    public String msgList_headico;
    public String msgList_Key;
    public long msgList_topTimer;
    public boolean msgList_isNotice;

    public int getmsgList_id() { return msgList_id; }
    public void setmsgList_id(int msgList_id) { this.msgList_id = msgList_id; }
    public String getmsg_msgid() { return msg_msgid; }
    public void setmsg_msgid(String msg_msgid) { this.msg_msgid = msg_msgid; }
    public String getmsgList_content() { return msgList_content; }
    public void setmsgList_content(String msgList_content) { this.msgList_content = msgList_content; }
    public String getmsgList_account_type() { return msgList_account_type; }
    public void setmsgList_account_type(String msgList_account_type) { this.msgList_account_type = msgList_account_type; }
    public String getmsgList_from() { return msgList_from; }
    public void setmsgList_from(String msgList_from) { this.msgList_from = msgList_from; }
    public String getmsgList_to() { return msgList_to; }
    public void setmsgList_to(String msgList_to) { this.msgList_to = msgList_to; }
    public int getmsgList_UnReadCount() { return msgList_UnReadCount; }
    public void setmsgList_UnReadCount(int msgList_UnReadCount) { this.msgList_UnReadCount = msgList_UnReadCount; }
    public String getmsgList_msgType() { return msgList_msgType; }
    public void setmsgList_msgType(String msgList_msgType) { this.msgList_msgType = msgList_msgType; }
    public String getmsgList_publicid() { return msgList_publicid; }
    public void setmsgList_publicid(String msgList_publicid) { this.msgList_publicid = msgList_publicid; }
    public long getmsgList_datetime() { return msgList_datetime; }
    public void setmsgList_datetime(long msgList_datetime) { this.msgList_datetime = msgList_datetime; }
    public String getmsgList_Source() { return msgList_Source; }
    public void setmsgList_Source(String msgList_Source) { this.msgList_Source = msgList_Source; }
    public int getmsgList_top() { return msgList_top; }
    public void setmsgList_top(int msgList_top) { this.msgList_top = msgList_top; }
    public int getmsgList_state() { return msgList_state; }
    public void setmsgList_state(int msgList_state) { this.msgList_state = msgList_state; }
    public String getmsgList_type() { return msgList_type; }
    public void setmsgList_type(String msgList_type) { this.msgList_type = msgList_type; }
    public String getmsgList_property() { return msgList_property; }
    public void setmsgList_property(String msgList_property) { this.msgList_property = msgList_property; }
    public String getmsgList_Key() { return msgList_Key; }
    public void setmsgList_Key(String msgList_Key) { this.msgList_Key = msgList_Key; }
    public long getMsgList_topTimer() { return msgList_topTimer; }
    public void setMsgList_topTimer(long msgList_topTimer) { this.msgList_topTimer = msgList_topTimer; }
    public boolean getmsgList_isNotice() { return msgList_isNotice; }
    public void setmsgList_isNotice(boolean msgList_isNotice) { this.msgList_isNotice = msgList_isNotice; }

    // One conversation, whatever the instance: FragmentMsg finds rows with deserialized copies.
    private String conversationKey() {
        // A null account type is treated as "", so it falls through to the last branch, and every
        // such row shares the key "".
        String type = msgList_account_type == null ? "" : msgList_account_type;
        if (type.equals(ChatAccountType.Chat.toString())) {
            // String.valueOf turns a null party into "null", so a null party is keyed rather than
            // throwing.
            String a = String.valueOf(msgList_from), b = String.valueOf(msgList_to);
            // Ordering the two parties makes the key the same from both ends of a one-to-one chat.
            // Example: for type T, from "b" to "a" gives T|a|b, and so does from "a" to "b".
            return a.compareTo(b) <= 0 ? type + "|" + a + "|" + b : type + "|" + b + "|" + a;
        }
        if (type.equals(ChatAccountType.GroupChat.toString()) || type.equals(ChatAccountType.PublicAccount.toString())) {
            // Group and public-account rows are keyed only by publicid, so from and to are
            // ignored; a null publicid becomes "null" through concatenation.
            return type + "|" + msgList_publicid;
        }
        // Any other account type is keyed on the type alone, so all rows of that type are equal to
        // each other.
        return type;
    }

    @Override
    public boolean equals(Object o) {
        // The key is built from mutable public fields. Changing account type, from, to or publicid
        // while a row is in a HashSet or HashMap leaves it stored under a stale hash.
        return o instanceof ChatMessageList && conversationKey().equals(((ChatMessageList) o).conversationKey());
    }

    @Override
    public int hashCode() {
        return conversationKey().hashCode();
    }
}
