/*
 * Opens ImageShowBigActivity for a tapped chat image and passes the image URL plus extras that
 * depend on the conversation type. Single chat sends sender and recipient jids, group chat sends
 * room id and sender, and public chat sends public account id and sender. An empty or null URL
 * shows a toast and starts nothing.
 */
package com.dorravex.OAConnect.Adapter.chat.layout;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.Model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.UI.image.ImageShowBigActivity;
import com.dorravex.OAConnect.Util.ToastUtil;

/**
 * 点击聊天图片，打开大图浏览
 */
public class ImageClick implements View.OnClickListener {
    private String imageUrl;
    private BaseChatMessage chatMsg;
    private Context mContext;
    private BaseChatEnumType chatTalkType;

    public ImageClick(String imageUrl, BaseChatMessage chatMsg, Context mContext, BaseChatEnumType chatTalkType) {
        this.imageUrl = imageUrl;
        this.chatMsg = chatMsg;
        this.mContext = mContext;
        this.chatTalkType = chatTalkType;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(imageUrl)) {
            ToastUtil.showToast("图片加载失败");
            return;
        }
        Intent intent = new Intent(mContext, ImageShowBigActivity.class);
        intent.putExtra("imageUri", imageUrl);
        // Any other conversation type sends only imageUri, with no "type" extra.
        if (chatTalkType.equals(BaseChatEnumType.chat)) {
            intent.putExtra("type", "single");
            intent.putExtra("fromJId", chatMsg.getmsg_from());
            intent.putExtra("toJId", chatMsg.getmsg_to());
        } else if (chatTalkType.equals(BaseChatEnumType.groupchat)) {
            // For groupchat the message must be a ChatRoomMessage and for publicchat a
            // PublicAccount_ChatMessage; any other subclass makes these casts throw
            // ClassCastException.
            ChatRoomMessage roomMsg = (ChatRoomMessage) chatMsg;
            intent.putExtra("type", "group");
            intent.putExtra("roomId", roomMsg.getmsg_roomid());
            intent.putExtra("fromJId", roomMsg.getmsg_from());
        } else if (chatTalkType.equals(BaseChatEnumType.publicchat)) {
            PublicAccount_ChatMessage publicMsg = (PublicAccount_ChatMessage) chatMsg;
            intent.putExtra("type", "public");
            intent.putExtra("publicId", publicMsg.getmsg_publicid());
            intent.putExtra("fromJId", publicMsg.getmsg_from());
        }
        mContext.startActivity(intent);
    }
}
