/*
 * Pairs each constant with a fixed int code; getEnum finds a constant by a linear scan over
 * values().
 */
package com.dorravex.OAConnect.Data;

public enum ChannelTypeEnum {
    /**
     * The codes are distinct, so a lookup matches at most one constant.
     */
    ALL(0), WX(1), WX_CIRCLE(2), QQ(3), SMS(4), QZONE(5), ALIPAY(6);

    private final int value;

    ChannelTypeEnum(int value) { this.value = value; }

    public int getValue() { return value; }

    /** The constant with that value, ALL for unknown values. */
    public static ChannelTypeEnum getEnum(int value) {
        for (ChannelTypeEnum e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return ALL;
    }
}
