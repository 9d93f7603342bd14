/*
 * Turns an image into an img chat message record. newRecord picks the record's shape from
 * imageUrl. A ready remote url goes straight into the url and property slots. Otherwise the local
 * file's real path is stored, and uploadFile scales a copy of that file, uploads it and writes the
 * server path and small icon back into the same record. The context is used only for path
 * resolution and for the upload manager.
 */
package com.dorravex.OAConnect.im.message.sender;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Manager.business.UploadManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.UploadModel;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.image.BitmapUtil;
import com.dorravex.OAConnect.Util.image.FileCopier;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;

/**
 * An image from a local uri is compressed and uploaded first; one with an imageUrl is sent as is.
 * url is the uploaded image, property its preview, path the local file.
 */
public class ImageMessageSender extends ChatMessageSender {

    /**
     * Passed to FileCopier.copyScaled as both the width limit and the height limit.
     */
    private static final int MAX_SIZE = 1280;

    private final Context context;
    private final Uri localUri;
    private final String imageUrl;

    public ImageMessageSender(Context context, String toJid, String targetId, Uri localUri, String imageUrl, BaseChatEnumType chatType) {
        super(toJid, targetId, chatType, NxinChatMessageTypeEnum.img);
        this.context = context;
        this.localUri = localUri;
        this.imageUrl = imageUrl;
    }

    /**
     * Every field except chatType is null here, so needsUpload reports true for such an instance.
     */
    public static ImageMessageSender create(BaseChatEnumType chatType) {
        return new ImageMessageSender(GlobalApplication.globalContext, null, null, null, null, chatType);
    }

    @Override
    protected boolean needsUpload() {
        // TextUtils.isEmpty treats null and "" alike, so either one means the image still has to
        // be uploaded.
        return TextUtils.isEmpty(imageUrl);
    }

    @Override
    protected BaseChatMessage newRecord() {
        if (!needsUpload()) {
            // Arguments follow the order content, url, property, path, size. The remote url fills
            // both url and property, and the size stays "0KB".
            return createRecord("", imageUrl, imageUrl, "", "0KB");
        }
        // The Uri is resolved to a filesystem path now, so uploadFile can read it back from the
        // record.
        return createRecord("", "", "", BitmapUtil.getRealPath(context, localUri), "0KB");
    }

    @Override
    protected void uploadFile(BaseChatMessage record) throws Exception {
        String srcPath = record.getmsg_path();
        String uploadPath = BitmapUtil.createTempPath();
        // If the scaled copy cannot be written, the original file is uploaded instead of failing.
        if (!FileCopier.copyScaled(srcPath, uploadPath, MAX_SIZE, MAX_SIZE)) {
            uploadPath = srcPath;
        }
        // Any exception from the upload propagates out of uploadFile to its caller.
        UploadModel model = UploadManager.create(context, LoginConfigStore.loadLoginConfig()).uploadPhotoImage(uploadPath, "");
        // The server file path becomes the message url, and the returned small icon becomes its
        // preview property.
        record.setmsg_url(model.getFilepath());
        record.setmsg_property(model.getSmallIcon());
    }
}
