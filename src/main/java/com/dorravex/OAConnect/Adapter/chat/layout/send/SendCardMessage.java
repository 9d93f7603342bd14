/*
 * Builds the row for a business card the user sent, and handles only layout type 23. The content
 * is JSON, parsed with the shared MsgDataJsonManager into a MsgDataJsonItemModel that supplies the
 * card's title, text and image URL. Tapping the card opens a screen chosen by card type. A member
 * card opens the user's own profile or a contact profile, and a public-account card opens one of
 * two account screens, depending on whether PublicAccountDAL already knows the account.
 */
package com.dorravex.OAConnect.Adapter.chat.layout.send;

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
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Manager.parser.MsgDataJsonManager;
import com.dorravex.OAConnect.Model.ChatViewHolder;
import com.dorravex.OAConnect.Model.chat.BaseChatMessage;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccountInfoAgain;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccount_Account_Info;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.Util.CommonUtils;

import java.util.Map;

/**
 * 发送卡片.
 */
public class SendCardMessage extends BaseMessage implements BaseInterfaceMessage {


    /**
     * Parser reference taken once in the constructor and reused on every bind.
     */
    protected MsgDataJsonManager jsonManager;

    public SendCardMessage(Context mContext,
                           BaseChatEnumType chatTalkType, Handler mHandler,
                           Map<String, String> headIconMap) {
        super(mContext, chatTalkType, mHandler, headIconMap);
        jsonManager = MsgDataJsonManager.getInstance();
    }

    public static SendCardMessage getInstance(Context mContext,
                                              BaseChatEnumType chatTalkType, Handler mHandler,
                                              Map<String, String> headIconMap) {
        SendCardMessage instance = new SendCardMessage(mContext, chatTalkType, mHandler, headIconMap);
        return instance;
    }

    @Override
    public View getLayout(View convertView, final BaseChatMessage chatMsg, final int LayoutType) {

        ChatViewHolder holder;

        // Any other layout type returns convertView unchanged.
        if (23 == LayoutType) {

            // A new row inflates and caches its views in a holder; a recycled row reuses that
            // holder from its tag.
            if (convertView == null) {
                holder = new ChatViewHolder();
                convertView = View.inflate(mContext, R.layout.chat_item_to_business_card, null);
                holder.cha_img_linear = (LinearLayout) convertView.findViewById(R.id.cha_img_linear);
                holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
                holder.sendError = (TextView) convertView.findViewById(R.id.chatting_state_iv);
                holder.notifBar = (ProgressBar) convertView.findViewById(R.id.chat_notif_bar);
                holder.sendError = (TextView) convertView.findViewById(R.id.chat_send_error);
                holder.cha_name = (TextView) convertView.findViewById(R.id.cha_name);
                holder.img = (ImageView) convertView.findViewById(R.id.chat_image);
                holder.content = (TextView) convertView.findViewById(R.id.txtContent);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }

            // Binding runs only when these six views exist in the layout.
            if (CommonUtils.isNotNull(holder.avatar)
                    && CommonUtils.isNotNull(holder.sendError)
                    && CommonUtils.isNotNull(holder.notifBar)
                    && CommonUtils.isNotNull(holder.cha_img_linear)
                    && CommonUtils.isNotNull(holder.img)
                    && CommonUtils.isNotNull(holder.content)) {

                // If parsing yields no model, or no data model, the row is returned without
                // rebinding text, image or listener.
                final MsgDataJsonModel jsonModel = jsonManager.parseJson(chatMsg.getmsg_content());

                if (CommonUtils.isNotNull(jsonModel)) {
                    // The cast expects the card message's data model to be MsgDataJsonItemModel.
                    final MsgDataJsonItemModel jsonItemModel = (MsgDataJsonItemModel) jsonModel.getDataModel();
                    if (CommonUtils.isNotNull(jsonItemModel)) {

                        holder.content.setText(jsonItemModel.getcontent());
                        holder.cha_name.setText(jsonItemModel.gettitle());

                        ImageLoader.displayImage(jsonItemModel.getimgurl(), holder.img);
                        showNotifBar(holder, chatMsg);

                        // Send layouts set avtarIntentType to 1 before registering the avatar
                        // listener.
                        avtarIntentType = 1;
                        this.regAvatarListener(chatMsg, holder);

                        // A new listener per bind captures this card's model, so a recycled row
                        // opens the card it currently shows.
                        holder.cha_img_linear.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (jsonModel != null) {
                                    // For a member card (type value 1), a card ID equal to the
                                    // logged-in archive ID opens the user's own profile. Any other
                                    // ID opens the contact profile with that ID as the "archiveId"
                                    // extra.
                                    if (jsonItemModel.getCardType().getValue() == 1) { //如果为会员名片
                                        //判断进行哪一步操作
                                        if (jsonItemModel.getCardID().equals(LoginConfigStore.getInstance().getArchiveId())) {
                                            Intent in = new Intent(mContext, Me_UserInfo_V2.class);
                                            mContext.startActivity(in);
                                        } else {
                                            Intent in = new Intent(mContext, Contacts_UserInfo_V2.class);
                                            in.putExtra("archiveId", jsonItemModel.getCardID());
                                            mContext.startActivity(in);
                                        }
                                    } else if (jsonItemModel.getCardType().getValue() == 2) { //公众号名片
                                        PublicAccountDAL publicAccountDAL = PublicAccountDAL.getInstance();
                                        // An account that PublicAccountDAL already holds opens
                                        // PublicAccountInfoAgain; an unknown one opens
                                        // PublicAccount_Account_Info. Both receive the card ID as
                                        // the "accountId" extra.
                                        if (publicAccountDAL.existsAccountId(jsonItemModel.getCardID())) {
                                            Intent in = new Intent(mContext, PublicAccountInfoAgain.class);
                                            in.putExtra("accountId", jsonItemModel.getCardID());
                                            mContext.startActivity(in);
                                        } else {
                                            Intent in = new Intent(mContext, PublicAccount_Account_Info.class);
                                            in.putExtra("accountId", jsonItemModel.getCardID());
                                            mContext.startActivity(in);
                                        }

                                    }

                                }
                            }
                        });
                    }
                }


            }
        }


        return convertView;
    }


}
