/*
 * Builds and rebinds the row for a received video message, and handles only layout type 8. The
 * thumbnail path comes from the message content and the duration from its property field, which is
 * shown as minutes and seconds. Every row's image gets the same VideoClick listener that was
 * passed to the constructor. Nickname display and avatar taps go through the inherited base-class
 * helpers.
 */
package com.dorravex.OAConnect.Adapter.chat.layout.receiver;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.chat.BaseChatAdapter;
import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.view.video.view.VideoPlayImage;

import java.util.Map;

/**
 * 视频消息接收.
 */
public class ReceiveVideoMessage extends BaseMessage implements BaseInterfaceMessage {
    /**
     * Each instance keeps the handler passed to its own constructor call.
     */
    public ReceiveVideoMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap, BaseChatAdapter.VideoClick videoClick) {
        // Keeps the click listener so each bound row can attach it to its play image.
        super(mContext, chatTalkType, mHandler, headIconMap);
        mVideoClick = videoClick;
    }

    private BaseChatAdapter.VideoClick mVideoClick;

    @Override
    public View getLayout(View convertView, final BaseChatMessage chatMsg, final int LayoutType) {
        ChatViewHolder holder;

        // Any other layout type returns convertView as given.
        if (8 == LayoutType) {

            // A new row inflates and caches its views in a holder; a recycled row takes them from
            // its tag.
            if (convertView == null) {
                holder = new ChatViewHolder();
                convertView = View.inflate(mContext, R.layout.chat_item_from_video, null);
                holder.videoPlayImg = (VideoPlayImage) convertView.findViewById(R.id.chat_from_video_image);
                holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
                holder.nickname = (TextView) convertView.findViewById(R.id.chat_friend_nickname);
                holder.video_timer = (TextView) convertView.findViewById(R.id.chat_from_video_timer);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }

            // All binding is skipped unless the image, avatar and timer views exist. The nickname
            // view is optional and is checked separately below.
            if (CommonUtils.isNotNull(holder.videoPlayImg)
                    && CommonUtils.isNotNull(holder.avatar)
                    && null != holder.videoPlayImg
                    && CommonUtils.isNotNull(holder.video_timer)
                    ) {
                String videoImgPath = chatMsg.getmsg_content();
                // A fixed query suffix is appended to the content path before it is handed to the
                // play image.
                holder.videoPlayImg.setPlayBackImage(videoImgPath + "?imageView2/1/w/160/h/280");
                String videoPath = chatMsg.getmsg_url();
                String videoTimer = chatMsg.getmsg_property();

                // A missing property skips parsing and shows "0:00" through the else branch.
                if (StringUtil.isNotNull((Object) videoTimer)) {

                    try {
                        // The property is a duration in seconds, and single digits are
                        // zero-padded: "7" becomes "0:07" and "42" becomes "0:42". A non-numeric
                        // value is logged and shows "0:00".
                        int seconds = Integer.parseInt(videoTimer);
                        // For 125 seconds, 125 / 60 is 2 and 125 % 60 is 5, so this branch gives
                        // "2:05". For 600 seconds it gives "10:00".
                        if (seconds % 60 < 10) {
                            holder.video_timer.setText(seconds / 60 + ":0" + seconds % 60);
                        } else {
                            // The remainder already has two digits here, so no padding is added;
                            // 95 seconds shows "1:35".
                            holder.video_timer.setText(seconds / 60 + ":" + seconds % 60);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.video_timer.setText("0:00");
                    }

                } else {
                    holder.video_timer.setText("0:00");
                }

                //=============设置视频播放事件===========================
                holder.videoPlayImg.setOnClickListener(mVideoClick);

                // avtarIntentType 2 marks this as a received row before the nickname and the
                // avatar listener are set up.
                avtarIntentType = 2;

                // The nickname is filled only when the layout contains that view.
                if (CommonUtils.isNotNull(holder.nickname)) {

                    this.showNickName(holder, chatMsg);
                }
                //=============设置头像事件===========================

                this.regAvatarListener(chatMsg, holder);
            }

        }
        return convertView;
    }
}
