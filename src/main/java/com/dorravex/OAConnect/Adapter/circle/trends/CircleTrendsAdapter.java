/*
 * Binds one circle activity entry per row: the sender's avatar and name, a like icon or the
 * comment or reply text, a display time, and a preview of the post on the right. getView resolves
 * the entry type and shows exactly one of the two action widgets. It takes the preview from the
 * first non-empty of post image, post text and share icon, and otherwise shows the share summary.
 */
package com.dorravex.OAConnect.Adapter.circle.trends;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.ListBaseAdapter;
import com.dorravex.OAConnect.Model.circle.circle_trend_TypeEnum;
import com.dorravex.OAConnect.Model.circle.circle_trends_list_model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.ContentFormatter;
import com.dorravex.OAConnect.Util.DateUtil2;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子消息：谁赞了/评论了/回复了我的帖子；右侧是帖子图片、文字或分享摘要
 */
public class CircleTrendsAdapter extends ListBaseAdapter<circle_trends_list_model> {
    public CircleTrendsAdapter(Context context) {
        super(context, new ArrayList<circle_trends_list_model>());
    }

    public void setDataList(List<circle_trends_list_model> list) {
        replaceList(list, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflate(convertView, R.layout.circle_trends_item);
        ImageView icon = (ImageView) convertView.findViewById(R.id.circle_trends_item_icon);
        TextView name = (TextView) convertView.findViewById(R.id.circle_trends_item_name);
        ImageView praise = (ImageView) convertView.findViewById(R.id.circle_trends_item_praise);
        TextView action = (TextView) convertView.findViewById(R.id.circle_trends_item_action);
        TextView date = (TextView) convertView.findViewById(R.id.circle_trends_item_date);
        ImageView postImage = (ImageView) convertView.findViewById(R.id.circle_trends_item_post_image);
        TextView postText = (TextView) convertView.findViewById(R.id.circle_trends_item_post_text);
        circle_trends_list_model model = list.get(position);

        ImageLoader.displayImage(model.getFromHeadIcon(), R.drawable.contacts_user_default, icon);
        name.setText(model.getFromName());
        // The enum already stored on the model wins; only when it is null is the type derived from
        // the raw trend type value.
        circle_trend_TypeEnum type = model.getType() != null ? model.getType() : circle_trend_TypeEnum.setCircle_trend_TypeEnum(model.getTrendType());
        // Like entries show only the icon; every other type shows only the text.
        praise.setVisibility(type == circle_trend_TypeEnum.praise ? View.VISIBLE : View.GONE);
        action.setVisibility(type == circle_trend_TypeEnum.praise ? View.GONE : View.VISIBLE);
        // Example: target name A and reply text ok give 回复 A：ok. Other types show the comment
        // text, and null text is shown as empty.
        if (type == circle_trend_TypeEnum.reply) {
            action.setText(ContentFormatter.getInstance().format("回复 " + model.getToName() + "：" + nonNull(model.getReplyCont())));
        } else {
            action.setText(ContentFormatter.getInstance().format(nonNull(model.getCmtCont())));
        }
        date.setText(formatDate(model.getDate()));

        // Both previews are hidden first because convertView may be a recycled row that showed the
        // other one; each branch below then makes exactly one visible again.
        postImage.setVisibility(View.GONE);
        postText.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(model.getPostImg())) {
            postImage.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(model.getPostImg(), R.drawable.image_defalut, postImage);
        } else if (!TextUtils.isEmpty(model.getPostCont())) {
            postText.setVisibility(View.VISIBLE);
            postText.setText(ContentFormatter.getInstance().format(model.getPostCont()));
        } else if (!TextUtils.isEmpty(model.getShareIcon())) {
            postImage.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(model.getShareIcon(), R.drawable.image_defalut, postImage);
        } else {
            postText.setVisibility(View.VISIBLE);
            postText.setText(model.getShareSummary());
        }
        return convertView;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * An all-digit value such as 1500000000000 is parsed as a long and passed, with the current
     * time, to DateUtil2.getDisplayTime. Other text is shown unchanged, and null becomes an empty
     * string.
     */
    private static String formatDate(String date) {
        if (date != null && date.matches("\\d+")) {
            return DateUtil2.getDisplayTime(Long.parseLong(date), System.currentTimeMillis());
        }
        return nonNull(date);
    }
}
