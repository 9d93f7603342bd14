package com.dorravex.OAConnect.im.message.sender;

import android.text.TextUtils;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.im.upload.VideoUploader;

import java.io.File;

/**
 * A recorded video: uploaded through VideoUploader, then sent with the video url, the cover url
 * as content and the seconds as property. Build it on the main thread: the uploader's handler
 * binds to the constructing thread.
 */
public class VideoMessageSender extends ChatMessageSender {

    private final String filePath;
    private final String seconds;
    private final VideoUploader uploader = new VideoUploader();
    private BaseChatMessage message;

    public VideoMessageSender(String filePath, String seconds, String toJid, String targetId, BaseChatEnumType chatType) {
        super(toJid, targetId, chatType, NxinChatMessageTypeEnum.video);
        this.filePath = filePath;
        this.seconds = seconds;
    }

    public static VideoMessageSender create(BaseChatEnumType chatType) {
        return new VideoMessageSender(null, null, null, null, chatType);
    }

    /**
     * Builds and saves the record of a new video message.
     */
    public BaseChatMessage createMessage(String coverUrl, String videoUrl) {
        String size = "0KB";
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            size = (new File(filePath).length() / 1024) + "KB";
        }
        return createRecord(coverUrl, videoUrl, seconds, filePath, size);
    }

    public void setMessage(BaseChatMessage message) {
        this.message = message;
    }

    /**
     * Uploads the message's video (resuming at persistentId when given), then sends it.
     */
    public void start(String persistentId) {
        final BaseChatMessage record = message;
        uploader.setUploadListener(new VideoUploader.UploadListener() {
            @Override
            public void onUploadSuccess(String videoUrl, String cover) {
                record.setmsg_url(videoUrl);
                record.setmsg_content(cover);
                updateUrl(record);
                send(2, record);
            }

            @Override
            public void onUploadFailure(String errMsg, String persistentId) {
                fail(record);
            }
        });
        uploader.uploadVideo(GlobalApplication.globalContext, record.getmsg_path(), persistentId);
    }

    @Override
    public void upload(BaseChatMessage record) {
        setMessage(record);
        start("");
    }

    @Override
    protected boolean needsUpload() {
        return true;
    }

    @Override
    protected BaseChatMessage newRecord() {
        return createMessage("", "");
    }
}
