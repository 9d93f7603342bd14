/*
 * Listener told when a chat room is updated, with its full model, or removed, by id only.
 */
package com.dorravex.OAConnect.callback;

import com.dorravex.OAConnect.Model.ChatRoomModel;

public interface ChatRoomListener {

    /**
     * 聊天群更新
     */
    void onChatRoomUpdated(ChatRoomModel room);

    /**
     * 聊天群移除
     */
    void onChatRoomRemoved(String id);
}
