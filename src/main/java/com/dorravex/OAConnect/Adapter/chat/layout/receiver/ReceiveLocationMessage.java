/*
 * Renders a received location message for layout type 12. On first use it inflates
 * chat_item_from_location and caches the avatar, click area, location text and nickname views in a
 * ChatViewHolder set as the view's tag. Each call then writes the message's property string as the
 * location text and attaches a LocationClick for the message to the click area. It also registers
 * nickname and avatar handling through BaseMessage.
 */
package com.dorravex.OAConnect.Adapter.chat.layout.receiver;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.CommonUtils;

import java.util.Map;

/**
 * 描述：位置消息
 */
public class ReceiveLocationMessage extends BaseMessage implements BaseInterfaceMessage {

    public ReceiveLocationMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        super(mContext,chatTalkType,mHandler,headIconMap);
    }

    public static ReceiveLocationMessage getInstance(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap){
        ReceiveLocationMessage instance = new ReceiveLocationMessage(mContext,chatTalkType,mHandler,headIconMap);
        return instance;
    }

    @Override
    public View getLayout(View convertView,BaseChatMessage chatMsg, int LayoutType) {
        // Other layout types return convertView unchanged.
        if (12 == LayoutType) {
            ChatViewHolder holder = null;
            if (convertView == null) {
                holder = new ChatViewHolder();

                convertView = View.inflate(mContext, R.layout.chat_item_from_location, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
                holder.chatting_click_area = (LinearLayout)convertView.findViewById(R.id.chatting_click_area);
                holder.chatting_location_info = (TextView)convertView.findViewById(R.id.chatting_location_info);
                holder.nickname = (TextView) convertView.findViewById(R.id.chat_friend_nickname);

                convertView.setTag(holder);
            }else{
                holder = (ChatViewHolder)convertView.getTag();
            }
            // Binding is skipped when any required view is missing from the layout, which leaves a
            // recycled row showing its previous message.
            if (CommonUtils.isNotNull(holder.avatar)
                    && CommonUtils.isNotNull(holder.chatting_click_area)
                    && CommonUtils.isNotNull(holder.chatting_click_area)
                    && CommonUtils.isNotNull(holder.chatting_location_info)) {
                // The location text comes from msg_property, not msg_content.
                holder.chatting_location_info.setText(chatMsg.getmsg_property());
                // A new listener is attached on every bind and replaces the one from the row's
                // previous message, so a recycled row opens the right location.
                holder.chatting_click_area.setOnClickListener(new LocationClick(chatMsg));
                if (CommonUtils.isNotNull(holder.chatting_click_area)) {
                    // The value is set on this renderer before the avatar listener is registered
                    // for the row.
                    avtarIntentType = 2;
                    if (CommonUtils.isNotNull(holder.nickname)) {
                        showNickName(holder,chatMsg);
                    }
                    regAvatarListener(chatMsg, holder);
                }
            }
        }
        return convertView;
    }
}
