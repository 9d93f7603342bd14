/*
 * Builds and rebinds the row for a received plain-text message, and handles only layout type 2.
 * The text goes through ContentFormatter.parseFace before it is shown. DateUtil.bindContentMenu
 * then attaches a menu to the text view, using the sender's JID, nickname and head icon from the
 * base-class getters. The nickname and the avatar tap are left to the inherited showNickName and
 * regAvatarListener.
 */
package com.dorravex.OAConnect.Adapter.chat.layout.receiver;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.ContentFormatter;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.DateUtil;

import java.util.Map;

/**
 * 文本消息接收.
 */
public class ReceiveTextMessage extends BaseMessage implements BaseInterfaceMessage {


    public ReceiveTextMessage(Context mContext,
                              BaseChatEnumType chatTalkType, Handler mHandler,
                              Map<String, String> headIconMap) {
        super(mContext, chatTalkType, mHandler, headIconMap);
        // Keeps its own reference to the same Context that is also handed to the base constructor.
        this.context = mContext;
    }

    Context context;

    public static ReceiveTextMessage getInstance(Context mContext,
                                                 BaseChatEnumType chatTalkType, Handler mHandler,
                                                 Map<String, String> headIconMap) {
        ReceiveTextMessage instance = new ReceiveTextMessage(mContext, chatTalkType, mHandler, headIconMap);
        return instance;
    }

    @Override
    public View getLayout(View convertView, final BaseChatMessage chatMsg, final int LayoutType) {
        ChatViewHolder holder;

        // For any other layout type the method returns convertView unchanged.
        if (2 == LayoutType) {
            // The layout is inflated and the views are looked up only for a new row; a recycled
            // row reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.chat_item_from_msg, null);
                holder = new ChatViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
                holder.content = (TextView) convertView.findViewById(R.id.chat_content);
                holder.nickname = (TextView) convertView.findViewById(R.id.chat_friend_nickname);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }

            //=====================表情==========================
            holder.content.setText(ContentFormatter.getInstance().parseFace(chatMsg.getmsg_content()));
            // The menu is bound again on every call, so a recycled row carries the current
            // sender's JID, nickname and icon rather than the previous message's.
            DateUtil.bindContentMenu(holder.content, this.getJID(chatMsg), this.getNickName(chatMsg), this.getHeadIcon(chatMsg));
            //=============设置内容===========================
            avtarIntentType = 2;
            // avtarIntentType has just been set to 2, the value both receive layouts here use; the
            // send layouts use 1. The nickname is filled only when the inflated layout actually
            // contains that view.
            if (CommonUtils.isNotNull(holder.nickname)) {
                this.showNickName(holder, chatMsg);
            }
            //=============设置头像事件===========================
            this.regAvatarListener(chatMsg, holder);
        }
        return convertView;
    }

}
