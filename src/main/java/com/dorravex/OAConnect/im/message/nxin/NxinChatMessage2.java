/*
 * Public-account variant of the nxin payload: the body code is fixed to nxPublic, and the common
 * fields gain an account id and a sender JID. Several setters are aliases that write one inherited
 * field.
 */
package com.dorravex.OAConnect.im.message.nxin;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Public-account message or command, sent to the account's JID.
 */
public class NxinChatMessage2 extends NxinMessage {

    private String publicId;
    private String sender;

    /**
     * setMsgFrom and setFromJid both set the inherited from, as setMsgTo and setToJid both set to;
     * whichever is called last wins.
     */
    public void setMsgFrom(String from) {
        setFrom(from);
    }

    public void setFromJid(String from) {
        setFrom(from);
    }

    public void setMsgTo(String to) {
        setTo(to);
    }

    public void setToJid(String to) {
        setTo(to);
    }

    public void setMessageType(NxinChatMessageTypeEnum type) {
        setMsgType(type);
    }

    /**
     * setContent and setMsgContent both fill body, which the base class writes as the content
     * element.
     */
    public void setContent(String content) {
        setBody(content);
    }

    public void setMsgContent(String content) {
        setBody(content);
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    /**
     * setPublicId, setMsgPublicId and setAccountId all write the same publicId.
     */
    public void setMsgPublicId(String publicId) {
        this.publicId = publicId;
    }

    public void setAccountId(String publicId) {
        this.publicId = publicId;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    @Override
    public NxinChatMessageBodyStyle getType() {
        return NxinChatMessageBodyStyle.nxPublic;
    }

    @Override
    protected void appendFields(XmlStringBuilder xml) {
        field(xml, "publicId", publicId);
        // sender is preferred and the inherited from is the fallback, so fromJID is written
        // whenever either one is non-empty.
        field(xml, "fromJID", NxinChatMessage.first(sender, from));
    }
}
