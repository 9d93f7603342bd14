/*
 * Lists the login methods and parses one from its constant name.
 */
package com.dorravex.OAConnect.Data;

/**
 * 登陆类型
 */

public enum LoginType {

    NORMAL,//正常登陆

    QUICK,//验证码登陆快速登陆

    WX,//微信登陆

    QQ;//QQ登陆


    /**
     * An unknown or null string falls back to NORMAL rather than null.
     */
    public static LoginType getEnum(String logintype) {
        for (LoginType type : LoginType.values()) {
            if (type.toString().equals(logintype)) {
                return type;
            }
        }
        return LoginType.NORMAL;

    }
}
