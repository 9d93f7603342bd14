/*
 * Shows a received business-card message as a chat row and opens the matching profile screen when
 * the card is tapped. getLayout parses the message content JSON into a MsgDataJsonItemModel and
 * fills the card's name, text and image from it. The click listener then routes by card type. A
 * type 1 card opens the user's own profile when the card id equals the logged-in archive id, and
 * otherwise opens a contact profile with the id passed as "archiveId". A type 2 card opens a
 * public account screen, passing the id as "accountId"; which screen depends on the locally stored
 * account state, or on the account not being stored at all. Only layout type 24 is bound.
 */
package com.dorravex.OAConnect.Adapter.chat.layout.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.Adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.Adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Manager.parser.MsgDataJsonManager;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccountInfoAgain;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccount_Account_Info;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.Map;

public class ReceiveCardMessage extends BaseMessage implements BaseInterfaceMessage {
    /**
     * The parser instance is obtained once per adapter piece and reused on every bind.
     */
    protected MsgDataJsonManager jsonManager = MsgDataJsonManager.getInstance();


    public ReceiveCardMessage(Context mContext,
                              BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        super(mContext, chatTalkType, mHandler, headIconMap);
    }

    public static ReceiveCardMessage getInstance(Context mContext,
                                                 BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        ReceiveCardMessage instance = new ReceiveCardMessage(mContext, chatTalkType, mHandler, headIconMap);
        return instance;
    }

    @Override
    public View getLayout(View convertView, final BaseChatMessage chatMsg,
                          int LayoutType) {
        // Any other layout type returns convertView unchanged, which may be null.
        if (24 == LayoutType) {
            ChatViewHolder holder;
            // The holder is built once per inflated view and reused through the view tag when a
            // row is recycled.
            if (convertView == null) {
                holder = new ChatViewHolder();
                convertView = View.inflate(mContext,
                        R.layout.chat_item_from_business_card, null);
                holder.avatar = (ImageView) convertView
                        .findViewById(R.id.chat_avatar);
                holder.cha_img_linear = (LinearLayout) convertView
                        .findViewById(R.id.cha_img_linear);
                holder.sendError = (TextView) convertView
                        .findViewById(R.id.chatting_state_iv);
                holder.notifBar = (ProgressBar) convertView
                        .findViewById(R.id.chat_notif_bar);
                holder.sendError = (TextView) convertView
                        .findViewById(R.id.chat_send_error);
                holder.img = (ImageView) convertView
                        .findViewById(R.id.chat_image);
                holder.content = (TextView) convertView
                        .findViewById(R.id.txtContent);
                holder.nickname = (TextView) convertView
                        .findViewById(R.id.chat_friend_nickname);
                holder.cha_name = (TextView) convertView
                        .findViewById(R.id.cha_name);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }

            // Binding happens only if the avatar, click area, image and content views were all
            // found in the layout.
            if (CommonUtils.isNotNull(holder.avatar)
                    && CommonUtils.isNotNull(holder.cha_img_linear)
                    && CommonUtils.isNotNull(holder.img)
                    && CommonUtils.isNotNull(holder.content)
                    ) {

                // The content is parsed again on every bind. If parsing returns null, the row gets
                // no nickname, click handler or avatar listener on this pass.
                final MsgDataJsonModel jsonModel = jsonManager.parseJson(chatMsg.getmsg_content());
                if (jsonModel != null) {
                    // Without a data model the card's texts and image keep whatever the view
                    // already held, but the nickname and listeners are still attached below.
                    if(jsonModel.getDataModel() != null){
                        final MsgDataJsonItemModel model = (MsgDataJsonItemModel) jsonModel.getDataModel();
                        holder.cha_name.setText(model.gettitle());
                        holder.content.setText(model.getcontent());
                        ImageLoader.display(model.getimgurl(), holder.img);
                        // Forces the recycled row to be visible once card data is bound.
                        convertView.setVisibility(View.VISIBLE);
                    }

                    avtarIntentType = 2;
                    if (CommonUtils.isNotNull(holder.nickname)) {
                        showNickName(holder, chatMsg);
                    }
                    // The listener keeps a reference to this bind's parsed model, so each recycled
                    // row opens the card it was last bound to.
                    holder.cha_img_linear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The data model is checked again because the listener is also
                            // attached when the parsed JSON has no data model; in that case a tap
                            // does nothing.
                            if(jsonModel != null && jsonModel.getDataModel()!= null){
                                final MsgDataJsonItemModel model = (MsgDataJsonItemModel) jsonModel.getDataModel();
                                // Card type value 1 is handled as a person and value 2 as a public
                                // account. Any other value makes the tap do nothing.
                                if(model.getCardType().getValue() == 1){
                                    // A card for the logged-in user opens the user's own profile
                                    // screen, which takes no extra.
                                    if(model.getCardID().equals(LoginConfigStore.getInstance().getArchiveId())){
                                        Intent in = new Intent(mContext, Me_UserInfo_V2.class);
                                        mContext.startActivity(in);
                                    }else{
                                        Intent in = new Intent(mContext, Contacts_UserInfo_V2.class);
                                        in.putExtra("archiveId", model.getCardID());
                                        mContext.startActivity(in);
                                    }
                                }else if(model.getCardType().getValue() == 2){
                                    // The local public account table decides the screen: a stored
                                    // account is routed by its state, and an unknown account goes
                                    // straight to the account info screen.
                                    if(PublicAccountDAL.getInstance().existsAccountId(model.getCardID())){
                                        PublicAccountModel publicAccountModel = PublicAccountDAL.getInstance().findByAccountId(model.getCardID());
                                        // A stored account with state 1 opens
                                        // PublicAccountInfoAgain and one with state 2 opens
                                        // PublicAccount_Account_Info. Any other state opens
                                        // nothing.
                                        if(model != null && publicAccountModel.getaccount_state() == 1 ){
                                            Intent in = new Intent(mContext, PublicAccountInfoAgain.class);
                                            in.putExtra("accountId", model.getCardID());
                                            mContext.startActivity(in);
                                        }else if(model != null && publicAccountModel.getaccount_state() == 2){
                                            Intent in = new Intent(mContext, PublicAccount_Account_Info.class);
                                            in.putExtra("accountId", model.getCardID());
                                            mContext.startActivity(in);
                                        }
                                    }else{
                                        Intent in = new Intent(mContext, PublicAccount_Account_Info.class);
                                        in.putExtra("accountId", model.getCardID());
                                        mContext.startActivity(in);
                                    }
                                }
                            }
                        }
                    });
                    // The avatar listener is registered only when the content parsed, so an
                    // unparseable message leaves the avatar without a listener.
                    regAvatarListener(chatMsg, holder);
                }

            }

        }
        return convertView;
    }


}
