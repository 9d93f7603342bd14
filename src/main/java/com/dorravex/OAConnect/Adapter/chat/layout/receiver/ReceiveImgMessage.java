/*
 * Renders a received picture message for layout type 4. It inflates chat_item_from_picture on
 * first use and keeps its views in a ChatViewHolder stored under the R.string.app_name tag key. On
 * every call it loads the row's image and attaches an ImageClick that receives the full image
 * path. Nickname and avatar handling go through the BaseMessage helpers.
 */
package com.dorravex.OAConnect.Adapter.chat.layout.receiver;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.ImageClick;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.Map;

/**
 * 描述：收到图片
 */
public class ReceiveImgMessage extends BaseMessage implements BaseInterfaceMessage {

    public ReceiveImgMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        super(mContext,chatTalkType,mHandler,headIconMap);
    }

    public static ReceiveImgMessage getInstance(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap){
        ReceiveImgMessage instance = new ReceiveImgMessage(mContext,chatTalkType,mHandler,headIconMap);
        return instance;
    }

    @Override
    public View getLayout(View convertView,BaseChatMessage chatMsg, int LayoutType) {
        if (4 == LayoutType) {
            ChatViewHolder holder = null;
            if (convertView == null) {
                holder = new ChatViewHolder();
                convertView = View.inflate(mContext, R.layout.chat_item_from_picture, null);
                holder.img = (ImageView) convertView.findViewById(R.id.chat_image);
                holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
                holder.nickname = (TextView) convertView.findViewById(R.id.chat_friend_nickname);
                // The holder is stored under a keyed tag, so a recycled row must be read back with
                // getTag using the same R.string.app_name key; the plain getTag would not return
                // it.
                convertView.setTag(R.string.app_name, holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag(R.string.app_name);
            }
            if (CommonUtils.isNotNull(holder.img)
                    && CommonUtils.isNotNull(holder.avatar)
                    && holder.img != null) {
                // The row displays msg_property when it is set and otherwise msg_url; for example,
                // an empty property with url "a.jpg" loads "a.jpg".
                String smallImgPath = chatMsg.getmsg_property();
                String imgPath = chatMsg.getmsg_url();

                if (TextUtils.isEmpty(smallImgPath)) {
                    smallImgPath = imgPath;
                }

                // When both paths are empty, a fixed fallback string is passed to the loader,
                // while the click listener still receives the original and possibly empty imgPath.
                if (TextUtils.isEmpty(smallImgPath)) {
                    // 如果大图小图都没有，则显示默认图片
                    smallImgPath = "1";
                }
                ImageLoader.loadImage(smallImgPath, holder.img);
                // The listener gets the message and chat type along with msg_url, not the path
                // that was displayed in the row.
                holder.img.setOnClickListener(new ImageClick(imgPath, chatMsg, mContext, chatTalkType));
                // The value is set on this renderer before the avatar listener is registered for
                // the row.
                avtarIntentType = 2;
                if (CommonUtils.isNotNull(holder.nickname)) {
                    showNickName(holder,chatMsg);
                }
                regAvatarListener(chatMsg, holder);
            }
        }
        return convertView;
    }
}
