/*
 * Adds group-room fields to the common nxin payload for group messages and group commands; the
 * NxinMessage serializer calls appendFields after writing the shared fields. The body code
 * defaults to nxGroup but can be replaced through setBodyStyle, while setType stores the payload
 * type in the inherited msgType. Several values have fallbacks: address, content and sender JID
 * are each taken from the first non-empty source.
 */
package com.dorravex.OAConnect.im.message.nxin;

import android.text.TextUtils;

import com.dorravex.OAConnect.Util.StringUtil;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Group chat message and group-management command (create, invite, update, kick, quit, dismiss,
 * undisturb). Goes to the "to" address, else to the component host.
 */
public class NxinChatMessage extends NxinMessage {

    private NxinChatMessageBodyStyle bodyStyle = NxinChatMessageBodyStyle.nxGroup;
    private String roomId;
    private String roomName;
    private String roomIcon;
    private String host;
    private String fromJid;
    private String toJid;
    private String toJidList;
    private String inviterJid;
    private String sender;
    private String headIcon;
    private String nickname;
    private String content;

    public void setType(NxinChatMessageTypeEnum type) {
        setMsgType(type);
    }

    public void setBodyStyle(NxinChatMessageBodyStyle bodyStyle) {
        this.bodyStyle = bodyStyle;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setRoomIcon(String roomIcon) {
        this.roomIcon = roomIcon;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }

    public void setToJidList(String toJidList) {
        this.toJidList = toJidList;
    }

    public void setInviterJid(String inviterJid) {
        this.inviterJid = inviterJid;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getTo() {
        // An empty or null to falls back to host, so a command built with only setHost still has
        // an address; when both are empty, host's own value is returned.
        return TextUtils.isEmpty(to) ? host : to;
    }

    @Override
    public NxinChatMessageBodyStyle getType() {
        return bodyStyle;
    }

    @Override
    protected String getContentField() {
        String text = super.getContentField();
        // The inherited body, or the location coordinates, comes first; content is used only when
        // that value is empty, so calling setContent alone still fills the content element.
        return TextUtils.isEmpty(text) ? content : text;
    }

    @Override
    protected void appendFields(XmlStringBuilder xml) {
        field(xml, "roomId", roomId);
        // For update, topic carries content and every other type uses roomName. With an empty
        // body, the same text is therefore written both as content and as topic.
        field(xml, "topic", msgType == NxinChatMessageTypeEnum.update ? content : roomName);
        // Takes the first non-empty value of fromJid, sender and the inherited from; for example,
        // fromJid "" with sender "a@h" gives "a@h". When all three are empty, first returns null
        // and field writes nothing.
        field(xml, "fromJID", first(fromJid, sender, from));
        field(xml, "toJID", first(toJid, toJidList));
        field(xml, "inviter", inviterJid);
        field(xml, "roomIcon", roomIcon);
        // Icon and name go through StringUtil.escape before the builder writes them, and the
        // emptiness checks mean escape never sees a null or empty value.
        if (!TextUtils.isEmpty(headIcon)) {
            field(xml, "memberIcon", StringUtil.escape(headIcon));
        }
        if (!TextUtils.isEmpty(nickname)) {
            field(xml, "memberName", StringUtil.escape(nickname));
        }
    }

    /**
     * Also used by NxinChatMessage2. TextUtils.isEmpty treats null and "" alike, so both are
     * skipped; with no arguments, or all of them empty, the result is null.
     */
    static String first(String... values) {
        for (String v : values) {
            if (!TextUtils.isEmpty(v)) {
                return v;
            }
        }
        return null;
    }
}
