/*
 * Enumerates account marks, each pairing an int code with a one-character label; setAccountMark
 * maps a stored code back to its constant.
 */
package com.dorravex.OAConnect.Data;

import java.io.Serializable;

public enum AccountMarkEnum implements Serializable {
    isNull(0, ""),//无
    renmen(1, "热"),//热门
    xin(2, "新"),//新
    tuijian(3, "荐"),//推荐
    ceshi(4, "测");//测试




    private int _value;
    private String _name;


    private AccountMarkEnum(int Value, String Name) {
        this._value = Value;
        this._name = Name;
    }

    public int getValue() {
        return _value;
    }


    /**
     * Scans values() in declaration order and returns null for any code outside 0 to 4, so callers
     * must check the result.
     */
    public static AccountMarkEnum setAccountMark(int Value) {
        for (AccountMarkEnum amte : AccountMarkEnum.values()) {
            if (amte.getValue() == Value) {
                return amte;
            }
        }

        return null;

    }
}
