/*
 * Names the top-level kinds of a message's JSON data.
 */
package com.dorravex.OAConnect.Data;

public enum MsgDataJsonEnum {

    notice,

    push,

    card,

    forwarding,

    html,

    system,

    system_notice,//系统公告

    system_praises,//系统点赞

    recommend_contact_interest;//推荐可能感兴趣的人


    /**
     *  获取对象
     */
    public static MsgDataJsonEnum getEnum(String value){
        // Exact, case-sensitive match on the constant name: "system_notice" resolves, while
        // "System" or null gives null.
        MsgDataJsonEnum[] MsgDataJsonEnumList = values();
        for (int i=0;i<MsgDataJsonEnumList.length;i++) {
            if (MsgDataJsonEnumList[i].toString().equals(value)){
                return MsgDataJsonEnumList[i];
            }
        }
        return null;
    }
}
