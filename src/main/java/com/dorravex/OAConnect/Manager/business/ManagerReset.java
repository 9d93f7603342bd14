/*
 * Empties the in-memory phone contact, chat message list, offline message and contact caches in
 * one call; LogoutManager runs it during logout.
 */
package com.dorravex.OAConnect.Manager.business;

import com.dorravex.OAConnect.Manager.archive.ChatMessageListCache;
import com.dorravex.OAConnect.Manager.archive.ChatOfflineMessageCache;
import com.dorravex.OAConnect.Manager.archive.ContactsCache;
import com.dorravex.OAConnect.Manager.archive.PhoneContactsCache;

/**
 * 管理重置
 */
public class ManagerReset {

    /**
     * 管理重置
     */
    public static void clearAll() {
        //清空附属通讯录
        PhoneContactsCache.getInstance().clear();
        ChatMessageListCache.getInstance().clear();
        ChatOfflineMessageCache.getInstance().clearAll();
        ContactsCache.getInstance().clearAll();
    }
}
