/*
 * Contract for building one message row's view from a recycled view, the message and its layout
 * type.
 */
package com.dorravex.OAConnect.Adapter.chat;

import android.view.View;

import com.dorravex.OAConnect.Model.chat.BaseChatMessage;

/**
 * 每种消息行的布局构建
 */
public interface BaseInterfaceMessage {
    View getLayout(View convertView, BaseChatMessage chatMsg, int layoutType);
}
