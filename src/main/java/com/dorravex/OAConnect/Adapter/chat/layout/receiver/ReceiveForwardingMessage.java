/*
 * Builds the chat row for a received forwarded card message, and does so only when the layout type
 * passed in is 14; any other type gets the convert view back untouched. getLayout inflates
 * chat_item_from_forwarding once and caches its views in a ChatViewHolder stored as the view's
 * tag. On every call it parses the message content as JSON through the shared MsgDataJsonManager
 * and fills the title, the text and a 52 dp thumbnail from the parsed item. It then hands off to
 * the BaseMessage helpers for web info, nickname and avatar click handling.
 */
package com.dorravex.OAConnect.Adapter.chat.layout.receiver;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.Data.MsgDataJsonEnum;
import com.dorravex.OAConnect.Manager.parser.MsgDataJsonManager;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.Map;

/**
 * 描述：转发示件
 */
public class ReceiveForwardingMessage extends BaseMessage implements BaseInterfaceMessage {

    /**
     * The singleton parser is held in a field so getLayout does not look it up again for each row.
     */
    protected MsgDataJsonManager jsonManager = MsgDataJsonManager.getInstance();

    public ReceiveForwardingMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        super(mContext,chatTalkType,mHandler,headIconMap);
    }

    /**
     * Returns a new renderer on every call; nothing is cached or shared between the instances it
     * creates.
     */
    public static ReceiveForwardingMessage getInstance(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap){
        ReceiveForwardingMessage instance = new ReceiveForwardingMessage(mContext,chatTalkType,mHandler,headIconMap);
        return instance;
    }

    @Override
    public View getLayout(View convertView,BaseChatMessage chatMsg, int LayoutType) {
        // Rows of any other layout type skip all binding and return convertView as given, which
        // may be null.
        if (14 == LayoutType){
            ChatViewHolder holder = null;
            // A null convertView means there is no recycled row, so the layout is inflated and its
            // views looked up once; a recycled row reuses the holder stored with the plain setTag.
            if (convertView == null) {
                holder = new ChatViewHolder();
                convertView = View.inflate(mContext, R.layout.chat_item_from_forwarding, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
                holder.sendError = (TextView) convertView.findViewById(R.id.chatting_state_iv);
                holder.notifBar = (ProgressBar) convertView.findViewById(R.id.chat_notif_bar);

                holder.sendError = (TextView) convertView.findViewById(R.id.chat_send_error);
                holder.chatting_location_title = (TextView) convertView.findViewById(R.id.txtTitle);
                holder.img = (ImageView) convertView.findViewById(R.id.chat_image);
                holder.content = (TextView) convertView.findViewById(R.id.txtContent);
                holder.chatting_click_area = (LinearLayout) convertView.findViewById(R.id.chatting_click_area);
                holder.nickname = (TextView) convertView.findViewById(R.id.chat_friend_nickname);
                convertView.setTag(holder);
            }else{
                holder = (ChatViewHolder)convertView.getTag();
            }

            // Binding happens only when every view the card needs exists in the inflated layout;
            // otherwise the row keeps whatever it showed before.
            if (CommonUtils.isNotNull(holder.avatar)
                    && CommonUtils.isNotNull(holder.chatting_location_title)
                    && CommonUtils.isNotNull(holder.img)
                    && CommonUtils.isNotNull(holder.content)
                    && CommonUtils.isNotNull(holder.chatting_click_area)){
                // A null model or a null item leaves a recycled row's old text in place.
                MsgDataJsonModel model = jsonManager.parseJson(chatMsg.getmsg_content());
                if (model != null){
                    MsgDataJsonItemModel item = (MsgDataJsonItemModel)model.getDataModel();
                    if (item != null){
                        // Push-type payloads show only the item's title, in the content view, and
                        // leave the title view unchanged; every other type fills both title and
                        // content, using different getters on the item.
                        if (model.getType().equals(MsgDataJsonEnum.push)){
                            holder.content.setText(item.getTitle());
                        }else{
                            holder.chatting_location_title.setText(item.gettitle());
                            holder.content.setText(item.getContent());
                        }

                        // The thumbnail is requested at 52 dp square, converted to pixels for the
                        // current screen density.
                        ImageLoader.loadSizedImage(item.getimgurl(), CommonUtils.dipToPx(mContext,52.0F), CommonUtils.dipToPx(mContext,52.0F), holder.img);
                        showWebInfo(holder,model,chatMsg);
                        // The value is stored on this renderer just before the avatar listener is
                        // registered, and it stays on the instance for the rows rendered after it.
                        avtarIntentType = 2;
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
