/*
 * Maps the string codes of trend events to constants for comment, reply, praise and a catch-all
 * other.
 */
package com.dorravex.OAConnect.Model.circle;

public enum circle_trend_TypeEnum {
    comment("1"), reply("2"), praise("3"), other("0");

    private final String value;

    circle_trend_TypeEnum(String value) { this.value = value; }

    public String getValue() { return value; }

    /**
     * Scans every constant for an equal code; unknown or null codes, e.g. "9", return other.
     */
    public static circle_trend_TypeEnum setCircle_trend_TypeEnum(String value) {
        for (circle_trend_TypeEnum e : values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return other;
    }
}
