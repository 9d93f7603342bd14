/*
 * Callback that receives a chat room model once it has been loaded.
 */
package com.dorravex.OAConnect.callback;

import com.dorravex.OAConnect.Model.ChatRoomModel;

public interface ChatRoomCallback {

    /**
     * 获取到聊天群信息
     * @param room 聊天群信息
     */
    void onChatRoomLoaded(ChatRoomModel room);
}
