package com.dorravex.OAConnect.Adapter.chat;

/**
 * 聊天类型：一对一、群聊、公众号（名字按 toString() 比较，保持小写）
 */
public enum BaseChatEnumType {
    chat, groupchat, publicchat
}
