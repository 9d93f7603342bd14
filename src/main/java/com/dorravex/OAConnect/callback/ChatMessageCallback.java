/*
 * Callback for a received chat message list and for a double-click event on it.
 */
package com.dorravex.OAConnect.callback;

import com.dorravex.OAConnect.Model.chat.ChatMessageList;

public interface ChatMessageCallback {

    void onChatMessageReceived(ChatMessageList message);

    void onDoubleClick();
}
