/*
 * Builds and rebinds the list row for a received system notice, but only when the adapter asks for
 * layout type 27. The message content is JSON. MsgDataJsonManager parses it into a
 * MsgDataJsonItemSystemModel, whose title, optional content, time text and optional image fill a
 * ChatViewHolder cached in the view's tag. Tapping the panel goes through the inner SystemClick
 * listener, which opens the model's URL with WebViewUtil using this instance's context.
 */
package com.dorravex.OAConnect.Adapter.chat.layout.receiver;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemSystemModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.webbrower.WebViewUtil;

import java.util.Map;

public class ReceiveSystemUpgradeMessage extends BaseMessage implements BaseInterfaceMessage {
    public ReceiveSystemUpgradeMessage(Context mContext,
                                 BaseChatEnumType chatTalkType, Handler mHandler,
                                 Map<String, String> headIconMap) {
        super(mContext, chatTalkType, mHandler, headIconMap);
    }

    /**
     * Each call builds a new instance and passes the same four arguments to the base constructor.
     */
    public static ReceiveSystemUpgradeMessage getInstance(Context mContext,
                                                  BaseChatEnumType chatTalkType, Handler mHandler,
                                                  Map<String, String> headIconMap) {
        ReceiveSystemUpgradeMessage instance = new ReceiveSystemUpgradeMessage(mContext, chatTalkType, mHandler, headIconMap);
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getLayout(View convertView, final BaseChatMessage chatMsg, final int LayoutType) {
        ChatViewHolder holder;

        // Only type 27 is handled. For any other value the method returns convertView as given, so
        // a null view passed in comes back null.
        if(27 == LayoutType){
            // A new row inflates the layout once and stores its looked-up views in a holder
            // through setTag. A recycled row reads that holder back instead of searching the view
            // tree again.
            if (convertView == null) {
                holder = new ChatViewHolder();
                convertView = View.inflate(mContext, R.layout.chat_item_public_system_upgrade, null);
                holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
                holder.content = (TextView) convertView.findViewById(R.id.txtContent);
                holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
                holder.bottomLine = (TextView) convertView.findViewById(R.id.bottomLine);
                holder.bottomLineTitle = (TextView) convertView.findViewById(R.id.txtBottomTitle);
                holder.cha_img_linear = (LinearLayout) convertView.findViewById(R.id.linLayPanel);
                holder.image_Content=(ImageView) convertView.findViewById(R.id.image_content);
                convertView.setTag(holder);
            }else{
                holder = (ChatViewHolder) convertView.getTag();
            }

            MsgDataJsonModel jsonModel= MsgDataJsonManager.getInstance().parseJson(chatMsg.getmsg_content());

            if(jsonModel!=null){
                // The cast expects this message's parsed data model to be the system variant; any
                // other model subclass would throw ClassCastException here.
                MsgDataJsonItemSystemModel model=(MsgDataJsonItemSystemModel)jsonModel.getDataModel();

                if(model!=null){
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setText(model.getTitle());

                    // Rows are recycled, so visibility is set in both branches. Otherwise a row
                    // reused from a message that had content would keep showing that old text. The
                    // image below follows the same rule.
                    if(StringUtil.isNotNull((Object) model.getContent())){
                        holder.content.setText(model.getContent());
                        holder.content.setVisibility(View.VISIBLE);
                    }else{
                        holder.content.setVisibility(View.GONE);
                    }
                    String strDateTimer = model.getDateTimer();
                    holder.txtTime.setText(strDateTimer);
                    holder.bottomLine.setVisibility(View.VISIBLE);

                    //替换后的图片
                    if(StringUtil.isNotNull((Object) model.getNotifytImagePath())){
                        holder.image_Content.setVisibility(View.VISIBLE);
                        ImageLoader.displayImage(model.getNotifytImagePath(),holder.image_Content);
                    }else {
                        holder.image_Content.setVisibility(View.GONE);
                    }

                    // A new listener is attached on every bind. That way a recycled row opens the
                    // URL of the model it now shows, not the one it was first built for.
                    holder.cha_img_linear.setOnClickListener(new SystemClick(model));
                }
            }
        }

        return convertView;
    }

    /**
     * It is a non-static inner class so that onClick can reach the outer instance's mContext; it
     * holds the model it was created with.
     */
    public  class  SystemClick implements View.OnClickListener {
        MsgDataJsonItemSystemModel model;

        public SystemClick(MsgDataJsonItemSystemModel mode){
            this.model = mode;
        }

        @Override
        public void onClick(View v) {
            // With a null model the tap does nothing.
            if (model != null){
                WebViewUtil.toWebViewActivity(model.getUrl(),mContext);
            }
        }
    }


}
