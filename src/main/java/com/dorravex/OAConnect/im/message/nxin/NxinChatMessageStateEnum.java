/*
 * Maps each send state to the integer stored for it, and back from an integer to the state.
 */
package com.dorravex.OAConnect.im.message.nxin;

/**
 * Send state of a message, the msg_state codes of the DB.
 */
public enum NxinChatMessageStateEnum {
    Success(0),
    Failure(1),
    Sending(2);

    private final int value;

    NxinChatMessageStateEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search by code; a code with no constant, such as 5, returns null rather than
     * throwing, so callers need a null check.
     */
    public static NxinChatMessageStateEnum setNxinChatMessageType(int value) {
        for (NxinChatMessageStateEnum e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
