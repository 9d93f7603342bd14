/*
 * Contract for receiving chat messages, either as a list or one at a time with a source.
 */
package com.dorravex.OAConnect.im;

import com.dorravex.OAConnect.Model.chat.BaseChatMessage;

import java.util.List;

public abstract interface ChatMessageListener {

	public abstract void onMessages(List<BaseChatMessage> message);

	public abstract void onMessage(BaseChatMessage message, Object source);
}
