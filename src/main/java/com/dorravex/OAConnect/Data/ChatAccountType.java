package com.dorravex.OAConnect.Data;

/**
 * The constants have no fields, so a type is identified only by its name or position.
 */
public enum ChatAccountType {
    Chat,           //聊天
    GroupChat,      //聊天群聊
    PublicAccount ,  //订阅号
    GroupSendChat    //群发消息
}
