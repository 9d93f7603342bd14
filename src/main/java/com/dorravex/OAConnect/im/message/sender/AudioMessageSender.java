/*
 * Voice-clip sender built on the shared chat flow: newRecord stores the clip's local path and
 * duration, needsUpload always selects the upload path, and uploadFile posts the file and puts the
 * returned path into the record's url before the message is transmitted.
 */
package com.dorravex.OAConnect.im.message.sender;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Manager.business.UploadManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.UploadModel;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

/**
 * A recorded voice clip: uploaded, then sent with its url; property holds the seconds.
 */
public class AudioMessageSender extends ChatMessageSender {

    private final String filePath;
    private final String seconds;

    public AudioMessageSender(String toJid, String targetId, String filePath, String seconds, BaseChatEnumType chatType) {
        super(toJid, targetId, chatType, NxinChatMessageTypeEnum.audio);
        this.filePath = filePath;
        this.seconds = seconds;
    }

    public static AudioMessageSender create(BaseChatEnumType chatType) {
        // All message data is null, so such an instance only suits resends, where send receives
        // the stored record and never calls newRecord.
        return new AudioMessageSender(null, null, null, null, chatType);
    }

    @Override
    protected boolean needsUpload() {
        return true;
    }

    @Override
    protected BaseChatMessage newRecord() {
        // Content and url start empty, the seconds go into property, the local path into path, and
        // size is fixed at "0KB".
        return createRecord("", "", seconds, filePath, "0KB");
    }

    @Override
    protected void uploadFile(BaseChatMessage record) throws Exception {
        String path = record.getmsg_path();
        // Extension after the last dot: /a/b/clip.amr gives amr, and a path with no dot gives the
        // whole path, since lastIndexOf returns -1.
        String fileType = path.substring(path.lastIndexOf('.') + 1);
        UploadModel model = UploadManager.create(GlobalApplication.globalContext, LoginConfigStore.loadLoginConfig()).uploadPhoto(fileType, path);
        // If the returned path is empty, upload() counts the attempt as failed.
        record.setmsg_url(model.getFilepath());
    }
}
