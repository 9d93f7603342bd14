/*
 * Holds a single string key and adds nothing to the empty BaseConfig.
 */
package com.dorravex.OAConnect.Data.config;

public class ChatListConfig extends BaseConfig {
    public static final String CHAT_LIST_MODEL_KEY = "chatListModel_fragmentMsg_key";
}
