/*
 * Listener told when a chat message list is added or removed.
 */
package com.dorravex.OAConnect.callback;

import com.dorravex.OAConnect.Model.chat.ChatMessageList;

public interface ChatMessageListener {
    void onMessageAdded(ChatMessageList message);
    void onMessageRemoved(ChatMessageList message);
}
