/*
 * Receipt payload answering a received stanza: its body code is received, and its fields echo the
 * original stanza id and that stanza's body code as a decimal number.
 */
package com.dorravex.OAConnect.im.message.nxin;

import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Delivery receipt: names the received stanza id and its body code.
 */
public class NxinChatMessage3 extends NxinMessage {

    private final String originalPacketId;
    private final NxinChatMessageBodyStyle originalStyle;

    public NxinChatMessage3(String originalPacketId, NxinChatMessageBodyStyle originalStyle) {
        this.originalPacketId = originalPacketId;
        this.originalStyle = originalStyle;
    }

    @Override
    public NxinChatMessageBodyStyle getType() {
        return NxinChatMessageBodyStyle.received;
    }

    @Override
    protected void appendFields(XmlStringBuilder xml) {
        field(xml, "id", originalPacketId);
        // originalStyle has to be non-null, or getValue throws during serialization; for nxGroup
        // this writes type 2.
        field(xml, "type", String.valueOf(originalStyle.getValue()));
    }
}
