/*
 * Wraps one text string as the content of a text-type message record, with url, property and path
 * left empty and the size fixed at "0KB".
 */
package com.dorravex.OAConnect.im.message.sender;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

public class TextMessageSender extends ChatMessageSender {

    private final String text;

    public TextMessageSender(String toJid, String targetId, String text, BaseChatEnumType chatType) {
        super(toJid, targetId, chatType, NxinChatMessageTypeEnum.text);
        this.text = text;
    }

    public static TextMessageSender create(BaseChatEnumType chatType) {
        // The text is null in this instance, so its record's content is null.
        return new TextMessageSender(null, null, null, chatType);
    }

    @Override
    protected BaseChatMessage newRecord() {
        return createRecord(text, "", "", "", "0KB");
    }
}
