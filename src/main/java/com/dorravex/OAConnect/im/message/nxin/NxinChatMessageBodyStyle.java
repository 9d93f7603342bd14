package com.dorravex.OAConnect.im.message.nxin;

/**
 * Code carried in the message body; it selects the handler of an incoming stanza.
 */
public enum NxinChatMessageBodyStyle {
    nxChat(1),
    nxGroup(2),
    nxPublic(3),
    nxNotify(4),
    nxNormal(5),
    nxBrodcast(6),
    received(7),
    nxData(8);

    private final int value;

    NxinChatMessageBodyStyle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
