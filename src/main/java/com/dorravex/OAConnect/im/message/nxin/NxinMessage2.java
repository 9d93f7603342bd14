package com.dorravex.OAConnect.im.message.nxin;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * One-to-one chat message; carries the sender's profile when the receiver may not know the sender.
 */
public class NxinMessage2 extends NxinMessage {

    private String isJoined;
    private String loginJson;

    public void setIsJoined(String isJoined) {
        this.isJoined = isJoined;
    }

    public void setLoginJson(String loginJson) {
        this.loginJson = loginJson;
    }

    @Override
    public NxinChatMessageBodyStyle getType() {
        return NxinChatMessageBodyStyle.nxChat;
    }

    @Override
    protected void appendFields(XmlStringBuilder xml) {
        field(xml, "isJoined", isJoined);
        field(xml, "extra", loginJson);
    }
}
