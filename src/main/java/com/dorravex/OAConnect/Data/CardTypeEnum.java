/*
 * Distinguishes a personal card from a public-account card, each with an int code and a display
 * name.
 */
package com.dorravex.OAConnect.Data;

import java.io.Serializable;

public enum CardTypeEnum implements Serializable {
    user(1, "个人"),
    publicAccount(2, "公共帐号");

    private int _value;
    private String _name;


    private CardTypeEnum(int Value,String Name) {
        this._value = Value;
        this._name = Name;
    }
    public int getValue() {
        return _value;
    }
    public String getName() {
        return _name;
    }
    /**
     * Returns the constant whose code equals Value, or null for anything other than 1 and 2.
     */
    public static CardTypeEnum setCardTypeEnum(int Value) {
        for (CardTypeEnum e : CardTypeEnum.values()) {
            if (e.getValue() == Value) {
                return e;
            }
        }
        return null;
    }



}
