/*
 * Shows the logged-in user's QR card: avatar, nickname, area and QR image, all read from the
 * stored login config. The constructor fills it once, and refresh can be called again to reload
 * after the stored data changes.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.UserInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.image.ImageLoader;

/**
 * 我的二维码名片：头像、昵称、地区、二维码
 */
public class QrCodeDialog extends BaseDialog {

    public QrCodeDialog(Context context) {
        super(context, R.style.PhotoSelectDialog);
        rootView = inflater.inflate(R.layout.dialog_qr_code, null);
        refresh();
    }

    /** 重新读取登录用户资料 */
    public void refresh() {
        LoginConfig config = LoginConfigStore.loadLoginConfig();
        // User info may be null; the area and QR image then fall back to an empty string.
        UserInfo user = config.getLoginUserInfo();
        ImageLoader.displayImage(config.getUserLogoPath(), R.drawable.contacts_user_default, (ImageView) rootView.findViewById(R.id.qr_code_avatar));
        ((TextView) rootView.findViewById(R.id.qr_code_name)).setText(config.getNickname());
        ((TextView) rootView.findViewById(R.id.qr_code_area)).setText(user == null ? "" : user.getareaName());
        ImageLoader.displayImage(user == null ? "" : user.getWebLoginUserOCR(), R.drawable.image_defalut, (ImageView) rootView.findViewById(R.id.qr_code_image));
    }
}
