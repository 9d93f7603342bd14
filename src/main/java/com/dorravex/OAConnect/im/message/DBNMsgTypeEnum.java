/*
 * Names the content kinds of a chat message, such as text, img or audio; getEnum and isEnum
 * compare a string against each constant's name, exactly and case-sensitively.
 */
package com.dorravex.OAConnect.im.message;

/**
 * 对话消息类型枚举
 */
public enum DBNMsgTypeEnum {
    audio,
    text,
    img,
    emoji,
    location,
    notify,
    json;

    /**
     * Returns null when nothing matches, so callers must check before using the result.
     */
    public static DBNMsgTypeEnum getEnum(String value) {
        DBNMsgTypeEnum[] DBNMsgTypeEnumList = DBNMsgTypeEnum.values();
        for (int i = 0; i < DBNMsgTypeEnumList.length; i++) {
            if (DBNMsgTypeEnumList[i].toString().equals(value)) {
                return DBNMsgTypeEnumList[i];
            }
        }
        return null;
    }

    public static boolean isEnum(String value) {
        DBNMsgTypeEnum[] DBNMsgTypeEnumList = DBNMsgTypeEnum.values();
        for (int i = 0; i < DBNMsgTypeEnumList.length; i++) {
            if (DBNMsgTypeEnumList[i].toString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
