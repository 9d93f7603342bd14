/*
 * Message list for one-to-one chats: it sets up BaseChatAdapter with the chat type, and builds
 * each row through getBaseView from the row's message, view type and position.
 */
package com.dorravex.OAConnect.Adapter.chat;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 一对一聊天消息列表
 */
public class ChatAdapter extends BaseChatAdapter {
    private ListView listView;

    public ChatAdapter(Context context, ListView listView, Handler handler) {
        super(context, handler, BaseChatEnumType.chat);
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getBaseView(convertView, list.get(position), getItemViewType(position), position);
    }
}
