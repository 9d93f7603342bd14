/*
 * Confirmation dialog for accepting a friend request. It shows the requester's avatar, nickname
 * and verification message and asks for a remark. Confirm posts the trimmed remark to the caller's
 * handler as message 3002 and then closes the dialog; cancel only closes it.
 */
package com.dorravex.OAConnect.view.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.image.ImageLoader;

/**
 * 通过好友验证：填写备注，确认后发 what 3002（备注）
 */
public class AddFriendDialog extends BaseDialog {

    public AddFriendDialog(Context context, String headIcon, String nickname, String verifyMessage, final Handler handler) {
        super(context, R.style.PhotoSelectDialog);
        rootView = inflater.inflate(R.layout.dialog_add_friend, null);
        ImageView avatar = (ImageView) rootView.findViewById(R.id.add_friend_avatar);
        // An empty icon URL sets the default avatar directly, without calling the image loader.
        if (TextUtils.isEmpty(headIcon)) {
            avatar.setImageResource(R.drawable.contacts_user_default);
        } else {
            ImageLoader.displayImage(headIcon, R.drawable.contacts_user_default, avatar);
        }
        ((TextView) rootView.findViewById(R.id.add_friend_name)).setText(nickname);
        ((TextView) rootView.findViewById(R.id.add_friend_message)).setText(verifyMessage);
        final EditText remark = (EditText) rootView.findViewById(R.id.add_friend_remark);
        rootView.findViewById(R.id.add_friend_cancel).setOnClickListener(dismissListener);
        rootView.findViewById(R.id.add_friend_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler must be non-null. An empty remark is still sent, as an empty string,
                // before the dialog closes.
                handler.obtainMessage(3002, remark.getText().toString().trim()).sendToTarget();
                dismiss();
            }
        });
    }
}
