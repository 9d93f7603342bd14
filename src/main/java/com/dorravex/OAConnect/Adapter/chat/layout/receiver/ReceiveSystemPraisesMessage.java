/*
 * Renders a system praise notice for layout type 26 by parsing msg_content into a list of system
 * items and showing the first one as an avatar and a line of text. Whether the item is anonymous
 * decides both the avatar image and whether tapping the avatar opens the sender's contact profile.
 * Tapping the row opens the praise list through SystemClick. Views are cached in a ChatViewHolder
 * set as the row's tag.
 */
package com.dorravex.OAConnect.Adapter.chat.layout.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.Manager.parser.MsgDataJsonManager;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemSystemModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.Control.CircleImageView;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.me.MyPraiseListActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.Map;

/**
 * 描述：系统点赞
 */
public class ReceiveSystemPraisesMessage extends BaseMessage implements BaseInterfaceMessage {

    public ReceiveSystemPraisesMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        super(mContext,chatTalkType,mHandler,headIconMap);
    }

    public static ReceiveSystemPraisesMessage getInstance(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap){
        ReceiveSystemPraisesMessage instance = new ReceiveSystemPraisesMessage(mContext,chatTalkType,mHandler,headIconMap);
        return instance;
    }

    @Override
    public View getLayout(View convertView,BaseChatMessage chatMsg, int LayoutType) {
        // Other layout types return convertView unchanged.
        if (26 == LayoutType) {
            ChatViewHolder holder = null;
            if (convertView == null) {
                holder = new ChatViewHolder();

                convertView = View.inflate(mContext, R.layout.chat_item_public_system_praises, null);
                holder.CircleAvatar = (CircleImageView) convertView.findViewById(R.id.circleImageView1);
                holder.content = (TextView) convertView.findViewById(R.id.txtContent);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }
            MsgDataJsonManager manager = MsgDataJsonManager.getInstance();
            // Only the first parsed item is shown, and a null item skips all binding.
            MsgDataJsonItemSystemModel model = (MsgDataJsonItemSystemModel) manager.parseSystemData(chatMsg.getmsg_content()).get(0);

            if (model != null) {
                String picUrl = model.getHead_icon();
                holder.content.setText(model.getContent());
                // When anonymous is "0", the head icon loads with a default placeholder, and
                // tapping the avatar opens Contacts_UserInfo_V2 for the item's archive id; any
                // other value shows the anonymous image instead.
                if (model.getAnonymous().equals("0")) {
                    ImageLoader.loadImageWithPlaceholder(picUrl, R.drawable.contacts_user_default, holder.CircleAvatar);
                    // The inner listener captures model, which Java allows because the local
                    // variable is never reassigned; each bind replaces the listener from the row's
                    // previous praise.
                    holder.CircleAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(mContext, Contacts_UserInfo_V2.class);
                            intent.putExtra("archiveId", model.getArchive_id());
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    holder.CircleAvatar.setImageResource(R.drawable.image_anonymous_praise);
                    // Clearing the listener and clickability is needed because a recycled row may
                    // still carry the profile listener from a non-anonymous praise.
                    holder.CircleAvatar.setOnClickListener(null);
                    holder.CircleAvatar.setClickable(false);
                }
                AppLog.info("===================[6]");
                // The whole row opens the praise list, while the avatar's own listener, when one
                // is set, takes taps on the avatar itself.
                convertView.setOnClickListener(new SystemClick(model));
            }
        }
        return convertView;
    }

    /**
     * Apart from the null check, the handler ignores the item it holds, and every tap opens
     * MyPraiseListActivity with no extras.
     */
    public class SystemClick implements View.OnClickListener {
        MsgDataJsonItemSystemModel model;

        public SystemClick(MsgDataJsonItemSystemModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            if (model != null) {
                Intent intent = new Intent(mContext, MyPraiseListActivity.class);
                mContext.startActivity(intent);
            }
        }
    }
}
