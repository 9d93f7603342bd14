/*
 * Renders a received tip line for layout type 19 from chat_item_tips, showing the message content
 * parsed as HTML in the txtNotify view, which the holder keeps in its txtTime slot.
 */
package com.dorravex.OAConnect.Adapter.chat.layout.receiver;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.View;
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
 * 描述：收到通知
 */
public class ReceiveNotifytMessage extends BaseMessage implements BaseInterfaceMessage {

    public ReceiveNotifytMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        super(mContext,chatTalkType,mHandler,headIconMap);
    }

    public static ReceiveNotifytMessage getInstance(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap){
        ReceiveNotifytMessage instance = new ReceiveNotifytMessage(mContext,chatTalkType,mHandler,headIconMap);
        return instance;
    }

    @Override
    public View getLayout(View convertView,BaseChatMessage chatMsg, int LayoutType) {
        if (19 == LayoutType) {
            ChatViewHolder holder = null;
            if (convertView == null) {
                holder = new ChatViewHolder();

                convertView = View.inflate(mContext, R.layout.chat_item_tips, null);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txtNotify);
                // The view is made visible when the layout is inflated, and the bind step below
                // hides it and shows it again around the text update.
                holder.txtTime.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }
            if (CommonUtils.isNotNull(holder.txtTime)) {
                holder.txtTime.setVisibility(View.GONE);
                // Html.fromHtml turns markup in msg_content into styled text, so a tag such as b
                // renders as bold instead of appearing literally.
                holder.txtTime.setText(Html.fromHtml(chatMsg.getmsg_content()));
                holder.txtTime.setVisibility(View.VISIBLE);
            }

        }
        return convertView;
    }
}
