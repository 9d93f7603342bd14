/*
 * Listener told, by id and message record, whether sending a chat message succeeded or failed.
 */
package com.dorravex.OAConnect.callback;

import com.dorravex.OAConnect.Model.chat.BaseChatMessage;

public interface ChatMessageStatusListener {
    void onMessageSent(String id, BaseChatMessage messageRecord);

    void onMessageFailed(String id, BaseChatMessage messageRecord);
}
