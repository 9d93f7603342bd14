/*
 * Gives group-chat result codes named constants; value() returns the numeric code.
 */
package com.dorravex.OAConnect.Data;

import java.io.Serializable;

public enum GroupDataCodeEnum implements Serializable {



    /**
     * The 200s mark a created or renamed group and the 400s the other outcomes; there is no lookup
     * from an int back to a constant, so callers compare value() themselves.
     */
    GroupCreate(200),                                          //创建群成功
    GroupUpdateName(209),                                     //修改名称
    MemberNotInRoom(400),                             //成员不在群内
    CreateRoomError(401),                                 //创建群失败
    MemberInRoom(402),                                    //成员已在群内
    NotRoomAdmin(403),                                    //不是管理员或群主
    NotRoom(404),                                             //不存在群
    DismissRoom(405);   //群主解散群聊

    private int _value;

    private GroupDataCodeEnum(int Value) {
        this._value = Value;

    }

    public int value() {
        return _value;
    }
}
