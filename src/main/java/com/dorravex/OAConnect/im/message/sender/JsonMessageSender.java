/*
 * Builds a json-type message record. Its content is the raw JSON string, its property is the
 * title, its url stays empty and the optional local file path is carried as path. This class
 * overrides no upload hook.
 */
package com.dorravex.OAConnect.im.message.sender;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

/**
 * JSON card (file, contact or account card, collected item); the title travels as property.
 */
public class JsonMessageSender extends ChatMessageSender {

    private final String jsonData;
    private final String title;
    private final String localFilePath;

    public JsonMessageSender(String toJid, String targetId, String jsonData, String title, String localFilePath, BaseChatEnumType chatType) {
        super(toJid, targetId, chatType, NxinChatMessageTypeEnum.json);
        this.jsonData = jsonData;
        this.title = title;
        this.localFilePath = localFilePath;
    }

    public static JsonMessageSender create(BaseChatEnumType chatType) {
        // All payload fields are null in this instance, so newRecord passes nulls through to
        // createRecord.
        return new JsonMessageSender(null, null, null, null, null, chatType);
    }

    @Override
    protected BaseChatMessage newRecord() {
        return createRecord(jsonData, "", title, localFilePath, "0KB");
    }
}
