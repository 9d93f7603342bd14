/*
 * Shows a received file message as a chat row. getLayout parses the message content JSON into a
 * MsgDataJsonItemModel and fills the title, description and a 52dp square icon from it. It then
 * hands the holder to fileIntent for the tap action and registers the nickname and avatar
 * handling. Only layout type 18 is bound, and nothing beyond clearing the icon background happens
 * unless the content parses into a data model.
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
import com.dorravex.OAConnect.Manager.parser.MsgDataJsonManager;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.Map;

public class ReceiveFileMessage extends BaseMessage implements BaseInterfaceMessage {
    /**
     * One parser instance per adapter piece, reused on every bind.
     */
    protected MsgDataJsonManager jsonManager = MsgDataJsonManager.getInstance();


    public ReceiveFileMessage(Context mContext,
                              BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        super(mContext, chatTalkType, mHandler, headIconMap);
    }

    public static ReceiveFileMessage getInstance(Context mContext,
                                                 BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        ReceiveFileMessage instance = new ReceiveFileMessage(mContext, chatTalkType, mHandler, headIconMap);
        return instance;
    }

    @Override
    public View getLayout(View convertView, BaseChatMessage chatMsg,
                          int LayoutType) {
        // Any other layout type returns convertView unchanged, which may be null.
        if (18 == LayoutType) {
            ChatViewHolder holder;
            // Child views are looked up once per inflated view and reused from the tag when the
            // row is recycled.
            if (convertView == null) {
                holder = new ChatViewHolder();
                convertView = View.inflate(mContext,
                        R.layout.chat_item_from_file, null);
                holder.avatar = (ImageView) convertView
                        .findViewById(R.id.chat_avatar);
                holder.nickname = (TextView) convertView
                        .findViewById(R.id.chat_friend_nickname);
                holder.chatting_location_title = (TextView) convertView
                        .findViewById(R.id.txtTitle);
                holder.img = (ImageView) convertView
                        .findViewById(R.id.chat_image);
                holder.content = (TextView) convertView
                        .findViewById(R.id.txtContent);
                holder.chatting_click_area = (LinearLayout) convertView
                        .findViewById(R.id.cha_img_linear);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }

            // The title view is not among these checks; binding proceeds once the avatar, icon,
            // content and click area exist.
            if (CommonUtils.isNotNull(holder.avatar)
                    && CommonUtils.isNotNull(holder.img)
                    && CommonUtils.isNotNull(holder.content)
                    && CommonUtils.isNotNull(holder.chatting_click_area)
                    ) {
                // Clears any background left from an earlier bind before the new icon is loaded
                // into the recycled view.
                holder.img.setBackgroundDrawable(null);

                // If parsing fails or yields no data model, the texts, icon and listeners keep
                // whatever the recycled view already had.
                MsgDataJsonModel jsonModel = jsonManager.parseJson(chatMsg.getmsg_content());
                if (jsonModel != null) {
                    MsgDataJsonItemModel model = (MsgDataJsonItemModel) jsonModel.getDataModel();
                    if(model != null) {
                        // The title goes to the title view and the content to the content view.
                        holder.chatting_location_title.setText(model.gettitle());
                        holder.content.setText(model.getcontent());
                        // The icon is requested at 52dp in both width and height, converted to
                        // pixels for this context, rather than at the image's own size.
                        ImageLoader.display(model.getimgurl(),CommonUtils.dipToPx(mContext, 52.0F), CommonUtils.dipToPx(mContext, 52.0F), holder.img);
                        // Set before regAvatarListener runs; the click area is wired by fileIntent
                        // from this message.
                        avtarIntentType = 2;
                        fileIntent(holder, chatMsg);
                        if (CommonUtils.isNotNull(holder.nickname)) {
                            showNickName(holder, chatMsg);
                        }
                        regAvatarListener(chatMsg, holder);
                    }
                }

            }

        }
        return convertView;
    }


}
