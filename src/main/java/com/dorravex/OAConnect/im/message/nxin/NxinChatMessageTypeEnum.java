/*
 * Each constant pairs the integer written as the payload's type field with a display title.
 * Lookups map that integer, or the constant's name, back to the constant and return null when
 * nothing matches, so the integer and the name are the two forms exchanged with other code.
 */
package com.dorravex.OAConnect.im.message.nxin;

/**
 * Value of the "type" field of the nxin payload; the name is what the DB stores.
 */
public enum NxinChatMessageTypeEnum {
    msg(0, "消息"),
    text(1, "文本"),
    json(2, "卡片"),
    img(3, "图片"),
    audio(4, "语音"),
    location(5, "位置"),
    video(6, "视频"),
    command(7, "命令"),
    menu(8, "菜单"),
    notify(9, "通知"),
    create(10, "创建群"),
    invite(11, "邀请"),
    update(12, "修改群名称"),
    dismiss(13, "解散群"),
    kick(14, "移出群"),
    quit(15, "退出群"),
    undisturb(16, "免打扰"),
    error(17, "错误"),
    updateICO(18, "修改群头像"),
    verifyuser(19, "好友请求"),
    verify(20, "好友验证"),
    verified(21, "已通过验证"),
    delfriend(22, "删除好友"),
    recommend_contact(23, "推荐联系人"),
    webqiut(24, "网页退出"),
    circle_trends_data(25, "圈子动态");

    private final int value;
    private final String title;

    NxinChatMessageTypeEnum(int value, String title) {
        this.value = value;
        this.title = title;
    }

    public int getValue() {
        return value;
    }

    /**
     * Same as name(), e.g. "img" for img, which getEnum turns back into the constant.
     */
    public String getName() {
        return name();
    }

    public String getTitle() {
        return title;
    }

    /**
     * True for the types a user writes into a conversation.
     */
    public boolean isMessage() {
        // Exactly six constants qualify; msg, commands, group events and friend events all return
        // false.
        return this == text || this == json || this == img || this == audio || this == location || this == video;
    }

    /**
     * Searches values() in declared order; since the integers are all distinct, the first match is
     * the only one. An unknown code gives null.
     */
    public static NxinChatMessageTypeEnum setNxinChatMessageType(int value) {
        for (NxinChatMessageTypeEnum e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the constant name; equals is called on the constant, so a
     * null name just returns null.
     */
    public static NxinChatMessageTypeEnum getEnum(String name) {
        for (NxinChatMessageTypeEnum e : values()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}
