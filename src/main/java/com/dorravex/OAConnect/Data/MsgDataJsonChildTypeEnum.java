/*
 * Names the child type of a message's JSON data: file or other.
 */
package com.dorravex.OAConnect.Data;

public enum MsgDataJsonChildTypeEnum {

    file,
    other;


    /**
     *  获取对象
     */
    public static MsgDataJsonChildTypeEnum getEnum(String value){
        // Case-sensitive match on the constant name; an unknown string yields null rather than the
        // other constant.
        MsgDataJsonChildTypeEnum[] MsgDataJsonEnumList = values();
        for (int i=0;i<MsgDataJsonEnumList.length;i++) {
            if (MsgDataJsonEnumList[i].toString().equals(value)){
                return MsgDataJsonEnumList[i];
            }
        }
        return null;
    }


}
