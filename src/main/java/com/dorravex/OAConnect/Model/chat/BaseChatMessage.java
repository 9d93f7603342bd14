/*
 * Holds one chat message as public fields with plain accessors, and maps it to an integer row view
 * type. getType checks msg_source first, then switches on msg_msgtype. For json messages it hands
 * off to getJsonType, which parses msg_content through MsgDataJsonManager and switches on the
 * parsed type and child type. The result also depends on the runtime subclass, because
 * PublicAccount_ChatMessage instances get their own codes for some JSON kinds. The class is
 * Serializable, so instances and subclasses can be passed as serialized copies.
 */
package com.dorravex.OAConnect.Model.chat;

import com.dorravex.OAConnect.Data.MsgDataJsonChildTypeEnum;
import com.dorravex.OAConnect.Manager.parser.MsgDataJsonManager;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import java.io.Serializable;

public class BaseChatMessage implements Serializable {
    public int msg_id;
    /**
     * Starts as an empty string rather than null, so getmsg_msgid on a new instance returns ""
     * until it is set.
     */
    public String msg_msgid = "";
    public String msg_content;
    public String msg_url;
    public String msg_from;
    public String msg_to;
    public String msg_property;
    public String msg_isRead;
    public long msg_datetime;
    public String msg_source;
    public String msg_path;
    public int msg_state;
    public String msg_body;
    /**
     * getType switches on this enum, not on the msg_type string, and a null value yields view type
     * 0.
     */
    public NxinChatMessageTypeEnum msg_msgtype;
    public String msg_type;
    public String msg_size;
    public String msg_gifPath;
    public String msg_videoRatio;
    public boolean isOwn;

    public int getmsg_id() { return msg_id; }
    public void setmsg_id(int msg_id) { this.msg_id = msg_id; }
    public String getmsg_msgid() { return msg_msgid; }
    public void setmsg_msgid(String msg_msgid) { this.msg_msgid = msg_msgid; }
    public String getmsg_content() { return msg_content; }
    public void setmsg_content(String msg_content) { this.msg_content = msg_content; }
    public String getmsg_url() { return msg_url; }
    public void setmsg_url(String msg_url) { this.msg_url = msg_url; }
    public String getmsg_from() { return msg_from; }
    public void setmsg_from(String msg_from) { this.msg_from = msg_from; }
    public String getmsg_to() { return msg_to; }
    public void setmsg_to(String msg_to) { this.msg_to = msg_to; }
    public String getmsg_property() { return msg_property; }
    public void setmsg_property(String msg_property) { this.msg_property = msg_property; }
    public String getmsg_isRead() { return msg_isRead; }
    public void setmsg_isRead(String msg_isRead) { this.msg_isRead = msg_isRead; }
    public long getmsg_datetime() { return msg_datetime; }
    public void setmsg_datetime(long msg_datetime) { this.msg_datetime = msg_datetime; }
    public String getmsg_source() { return msg_source; }
    public void setmsg_source(String msg_source) { this.msg_source = msg_source; }
    public String getmsg_path() { return msg_path; }
    public void setmsg_path(String msg_path) { this.msg_path = msg_path; }
    public int getmsg_state() { return msg_state; }
    public void setmsg_state(int msg_state) { this.msg_state = msg_state; }
    public String getmsg_body() { return msg_body; }
    public void setmsg_body(String msg_body) { this.msg_body = msg_body; }
    public NxinChatMessageTypeEnum getmsg_msgtype() { return msg_msgtype; }
    public void setmsg_msgtype(NxinChatMessageTypeEnum msg_msgtype) { this.msg_msgtype = msg_msgtype; }
    public String getmsg_type() { return msg_type; }
    public void setmsg_type(String msg_type) { this.msg_type = msg_type; }
    public String getmsg_size() { return msg_size; }
    public void setmsg_size(String msg_size) { this.msg_size = msg_size; }
    public String getmsg_gifPath() { return msg_gifPath; }
    public void setmsg_gifPath(String msg_gifPath) { this.msg_gifPath = msg_gifPath; }
    public String getMsg_videoRatio() { return msg_videoRatio; }
    public void setMsg_videoRatio(String msg_videoRatio) { this.msg_videoRatio = msg_videoRatio; }
    public boolean getIsOwn() { return isOwn; }
    public void setIsOwn(boolean isOwn) { this.isOwn = isOwn; }

    /**
     * List-row view type of BaseChatAdapter/PublicChatAdapter: even = received, odd = sent for the
     * paired kinds, 20 = time divider, 19 = tip line, 0 = not supported.
     */
    public int getType() {
        // A msg_source of "2" takes precedence over every message type, even a null msg_msgtype,
        // and always gives 20.
        if ("2".equals(msg_source)) {
            return 20;
        }
        if (msg_msgtype == null) {
            return 0;
        }
        // Only a msg_source of "0" counts as sent; null, "1" or any other value takes the received
        // (even) code. Example: an img message with source "0" gives 3, and with source "1" it
        // gives 4.
        boolean send = "0".equals(msg_source);
        switch (msg_msgtype) {
            case text:
            case msg:
                return send ? 1 : 2;
            case img:
                return send ? 3 : 4;
            case audio:
                return send ? 5 : 6;
            case video:
                return send ? 7 : 8;
            case location:
                return send ? 11 : 12;
            case json:
                return getJsonType(send);
            // These event kinds all share 19 whatever the direction, so send is ignored for them.
            case create:
            case invite:
            case update:
            case dismiss:
            case kick:
            case quit:
            case undisturb:
            case updateICO:
            case notify:
            case verify:
            case verifyuser:
            case verified:
            case delfriend:
                return 19;
            // Any enum constant not listed here falls to 0.
            default:
                return 0;
        }
    }

    /**
     * Parses msg_content on every call, so each getType call on a json message parses it again.
     * Any exception from the parser, a null result, or a null parsed type gives 0 instead of
     * propagating.
     */
    private int getJsonType(boolean send) {
        MsgDataJsonModel json;
        try {
            json = MsgDataJsonManager.getInstance().parseJson(msg_content);
        } catch (Exception e) {
            return 0;
        }
        if (json == null || json.getType() == null) {
            return 0;
        }
        // Checked against the runtime class, so a subclass of PublicAccount_ChatMessage also
        // counts as public.
        boolean publicChat = this instanceof PublicAccount_ChatMessage;
        switch (json.getType()) {
            case forwarding:
                // A forwarding message whose child type is file gets 17/18; any other child type,
                // including null, falls back to 13/14.
                if (json.getChildType() == MsgDataJsonChildTypeEnum.file) {
                    return send ? 17 : 18;
                }
                return send ? 13 : 14;
            case card:
                return send ? 23 : 24;
            case html:
                // For html, push and notice, public-account messages get one fixed code regardless
                // of direction, while other chats reuse the codes 13/14. Example: html content in
                // a PublicAccount_ChatMessage gives 16; the same content in a ChatMessage with
                // source "0" gives 13.
                return publicChat ? 16 : (send ? 13 : 14);
            case push:
                return publicChat ? 21 : (send ? 13 : 14);
            case notice:
                return publicChat ? 22 : (send ? 13 : 14);
            case system_notice:
                // The three system kinds ignore both direction and chat kind.
                return 25;
            case system_praises:
                return 26;
            case system:
                return 27;
            default:
                return 0;
        }
    }
}
