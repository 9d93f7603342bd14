/*
 * Names the dialogue kinds carried in the type attribute of a group stanza; getEnum and isEnum map
 * a string to a constant by exact, case-sensitive comparison with each constant's name.
 */
package com.dorravex.OAConnect.im.message;

/**
 * 对话类型枚举
 */
public enum DBNChatTypeEnum {
    empty,
    verified,
    nonfriend,
    command,
    menu,
    create,
    update,
    dismiss,
    updateICO,
    notify,
    webQuit,
    verifyuser,
    delfriend,
    quit,
    kick,
    error,
    invite,
    msg; // 聊天消息

    /**
     * Returns null for an unknown string and for null input, because equals(null) is false for
     * every constant.
     */
    public static DBNChatTypeEnum getEnum(String value) {
        DBNChatTypeEnum[] DBNChatTypeEnumList = DBNChatTypeEnum.values();
        for (int i = 0; i < DBNChatTypeEnumList.length; i++) {
            if (DBNChatTypeEnumList[i].toString().equals(value)) {
                return DBNChatTypeEnumList[i];
            }
        }
        return null;
    }

    /**
     * True exactly when getEnum would return a non-null constant for the same value.
     */
    public static boolean isEnum(String value) {
        DBNChatTypeEnum[] DBNChatTypeEnumList = DBNChatTypeEnum.values();
        for (int i = 0; i < DBNChatTypeEnumList.length; i++) {
            if (DBNChatTypeEnumList[i].toString().equals(value)) {
                return true;
            }
        }
        return false;
    }

}
