/*
 * Renders a system notice card for layout type 25 and opens the screen that belongs to the notice
 * when the card is tapped. getLayout parses msg_content twice through MsgDataJsonManager: once as
 * a general model whose non-null result gates the whole bind, and once as a list of system items
 * whose first entry drives the card. The item's function value picks the one-character badge, its
 * background and the bottom link text. The same value later decides the time format, the bottom
 * line visibility and where SystemClick navigates. Views are cached in a ChatViewHolder set as the
 * row's tag.
 */
package com.dorravex.OAConnect.Adapter.chat.layout.receiver;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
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
import com.dorravex.OAConnect.UI.article.ArticleReviewDetailsActivity;
import com.dorravex.OAConnect.UI.circle.CircleDetailsActivity;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.ContentFormatter;
import com.dorravex.OAConnect.Util.DateUtil2;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.webbrower.WebViewUtil;

import java.util.Map;

/**
 * 描述：系统通知
 */
public class ReceiveSystemNoticeMessage extends BaseMessage implements BaseInterfaceMessage {

    public ReceiveSystemNoticeMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        super(mContext,chatTalkType,mHandler,headIconMap);
    }

    public static ReceiveSystemNoticeMessage getInstance(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap){
        ReceiveSystemNoticeMessage instance = new ReceiveSystemNoticeMessage(mContext,chatTalkType,mHandler,headIconMap);
        return instance;
    }

    /**
     * TargetApi only tells lint to accept calls up to API 16 here; it adds no version check at run
     * time.
     */
    @TargetApi(16)
    @Override
    public View getLayout(View convertView,BaseChatMessage chatMsg, int LayoutType) {
        // Other layout types return convertView unchanged.
        if (25 == LayoutType) {
            ChatViewHolder holder = null;
            if (convertView == null) {
                holder = new ChatViewHolder();

                convertView = View.inflate(mContext, R.layout.chat_item_public_system_notice, null);
                holder.lable_type = (TextView) convertView.findViewById(R.id.txt_Label);
                holder.lable_title = (TextView) convertView.findViewById(R.id.txtlable_title);
                holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
                holder.content = (TextView) convertView.findViewById(R.id.txtContent);

                holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
                holder.bottomLine = (TextView) convertView.findViewById(R.id.bottomLine);
                holder.bottomLineTitle = (TextView) convertView.findViewById(R.id.txtBottomTitle);
                holder.cha_img_linear = (LinearLayout) convertView.findViewById(R.id.linLayPanel);
                holder.image_Content = (ImageView) convertView.findViewById(R.id.image_content);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }
            MsgDataJsonModel jsondata = MsgDataJsonManager.getInstance().parseJson(chatMsg.getmsg_content());
            if (jsondata != null) {
                // The label title is reset to the fixed default first, so a recycled row does not
                // keep the previous notice's title; it is overwritten below when the item carries
                // its own title.
                holder.lable_title.setText("系统通知");

                // Only the first item of the parsed list is shown.
                MsgDataJsonItemSystemModel model = (MsgDataJsonItemSystemModel) MsgDataJsonManager.getInstance().parseSystemData(chatMsg.getmsg_content()).get(0);
                if (model != null) {
                    AppLog.info("notice------------------msg-------" + "Function:" + model.getFunction().getValue());

                    // Each branch sets the badge text, badge background, link text and bottom line
                    // together; a function value that matches none of the branches leaves the
                    // recycled row's previous badge and link in place.
                    if (model.getFunction().getValue() == 1) {
                        holder.lable_type.setText("文");
                        holder.lable_type.setBackgroundResource(R.drawable.circle_textview);
                        holder.bottomLineTitle.setText("查看详情>");
                        holder.bottomLine.setVisibility(View.VISIBLE);
                    } else if (model.getFunction().equals("2")) {

                    } else if (model.getFunction().getValue() == 3) {
                        holder.lable_type.setText("精");
                        holder.lable_type.setBackgroundResource(R.drawable.circle_textview_red);
                        holder.bottomLineTitle.setText("查看详情>");
                        holder.bottomLine.setVisibility(View.VISIBLE);
                    } else if (model.getFunction().getValue() == 4) {
                        holder.lable_type.setText("店");
                        holder.lable_type.setBackgroundResource(R.drawable.circle_textview_red);
                        holder.bottomLineTitle.setText("查看详情>");
                        holder.bottomLine.setVisibility(View.VISIBLE);
                    } else if (model.getFunction().getValue() == 5) {
                        holder.lable_type.setText("赞");
                        holder.lable_type.setBackgroundResource(R.drawable.circle_textview_red);
                        // Function 5 hides the bottom line and clears its link text.
                        holder.bottomLine.setVisibility(View.GONE);
                        holder.bottomLineTitle.setText("");
                    } else if (model.getFunction().getValue() == 6) {
                        // Function 6 uses its own badge drawable and its own link text.
                        holder.lable_type.setText("签");
                        holder.lable_type.setBackgroundResource(R.drawable.notice_sign_shape);
                        holder.bottomLineTitle.setText("去签到>");
                        holder.bottomLine.setVisibility(View.VISIBLE);
                    }

                    // An empty item title keeps the default label set above.
                    if (StringUtil.isNotEmpty((Object) model.getTitle())) {
                        holder.lable_title.setText(model.getTitle());
                    }

                    // With no article title, the title view is hidden so the card collapses; a
                    // title makes it visible again, which a recycled row that was hidden before
                    // needs.
                    if (StringUtil.isEmpty((Object) model.getArticle_title())) {
                        holder.title.setVisibility(View.GONE);
                    } else {
                        holder.title.setVisibility(View.VISIBLE);
                        holder.title.setText(model.getArticle_title());
                    }
                    holder.content.setText(ContentFormatter.getInstance().formatContent(model.getContent()));

                    //判断时间
                    if (model.getFunction().getValue() == 6) {
                        String time = model.getDateTimer();
                        time = DateUtil2.formatTime(Long.parseLong(time));
                        holder.txtTime.setText(time);
                    } else {
                        String time = model.getDateTimer();
                        holder.txtTime.setText(time);
                    }

                    //判断有没有图片
                    if (StringUtil.isNotEmpty((Object) model.getNotifytImagePath())) {
                        holder.image_Content.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(model.getNotifytImagePath(), holder.image_Content);
                        holder.bottomLine.setVisibility(View.GONE);
                    } else {
                        holder.image_Content.setVisibility(View.GONE);
                        holder.bottomLine.setVisibility(model.getFunction().getValue() == 5 ? View.GONE : View.VISIBLE);
                    }

                    //注册监听
                    holder.cha_img_linear.setOnClickListener(new SystemClick(model));
                }
            }
        }
        return convertView;
    }

    /**
     * Click handler for the notice panel that holds the item it was created for; as an inner
     * class, it starts activities with the enclosing renderer's mContext.
     */
    public class SystemClick implements View.OnClickListener {
        MsgDataJsonItemSystemModel model;

        public SystemClick(MsgDataJsonItemSystemModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View v) {

            if (model != null) {
                // Functions 1 and 2 open the article details with the item id under "id", and
                // function 3 opens the circle post under "postId". Functions 4 and 5 do nothing on
                // tap, and function 6 opens a fixed check-in page in the in-app web view.
                if (model.getFunction().getValue() == 1 || model.getFunction().getValue() == 2) {
                    Intent intent = new Intent(mContext, ArticleReviewDetailsActivity.class);
                    intent.putExtra("id",model.getId());
                    mContext.startActivity(intent);
                } else if (model.getFunction().getValue() == 3) {

                    Intent intent = new Intent(mContext, CircleDetailsActivity.class);
                    intent.putExtra("postId", model.getId());
                    mContext.startActivity(intent);

                } else if (model.getFunction().getValue() == 4) {

                } else if (model.getFunction().getValue() == 5) {

                } else if (model.getFunction().getValue() == 6) {
                    WebViewUtil.toWebViewActivity("https://chat.example/app/phone/user/checkinView.action", mContext);
                }
            }
        }
    }
}
