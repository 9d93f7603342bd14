/*
 * Renders the user's saved items as list rows, reusing each row's views through a ViewHolder
 * stored as the view's tag. Every row shows its origin avatar, name and relative time. The body
 * depends on collectType: type 4 items are parsed by CollectionMsgManager into a chat message
 * whose msgType chooses an image, a title or a summary, while other types take image, title and
 * summary straight from the model. Views whose value stays empty are hidden.
 */
package com.dorravex.OAConnect.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.parser.CollectionMsgManager;
import com.dorravex.OAConnect.Model.collection.CollectionModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.ContentFormatter;
import com.dorravex.OAConnect.Util.DateUtil2;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.List;

/**
 * 我的收藏列表
 */
public class CollectionAdapter extends ListBaseAdapter<CollectionModel> {
    public CollectionAdapter(Context context, List<CollectionModel> list) {
        super(context, list);
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller has to refresh the
     * adapter itself.
     */
    public void setData(List<CollectionModel> list) {
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.collect_list_item, null);
            holder = new ViewHolder();
            holder.originImg = (ImageView) convertView.findViewById(R.id.collect_item_origin_img);
            holder.originName = (TextView) convertView.findViewById(R.id.collect_item_origin_name);
            holder.time = (TextView) convertView.findViewById(R.id.collect_item_time);
            holder.image = (ImageView) convertView.findViewById(R.id.collect_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.collect_item_title);
            holder.summary = (TextView) convertView.findViewById(R.id.collect_item_summary);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CollectionModel model = list.get(position);
        showImage(holder.originImg, model.originImg, R.drawable.me_default_icon);
        holder.originName.setText(model.originName);
        // datetime is a string of milliseconds compared against now; an empty value shows nothing,
        // while a non-numeric one makes Long.parseLong throw.
        holder.time.setText(TextUtils.isEmpty(model.datetime) ? "" : DateUtil2.getDisplayTime(Long.parseLong(model.datetime), System.currentTimeMillis()));

        String image = null;
        CharSequence title = null;
        String summary = null;
        // Type 4 keeps a chat message in model.data; if parsing returns null or msgType is outside
        // 1 to 5, image, title and summary all stay null and their views are hidden.
        if (model.collectType == 4) {
            CollectionModel msg = CollectionMsgManager.getInstance().parseMessage(4, model.data);
            if (msg != null) {
                switch (msg.msgType) {
                    case 1:
                        title = msg.text == null ? "" : ContentFormatter.getInstance().format(msg.text);
                        break;
                    case 2:
                        // Voice shows its length followed by a double quote, for example time "5"
                        // gives [语音] 5".
                        title = "[语音] " + (TextUtils.isEmpty(msg.time) ? "" : msg.time + "\"");
                        break;
                    case 3:
                        image = msg.url;
                        break;
                    case 4:
                        title = "[位置]";
                        summary = msg.address;
                        break;
                    case 5:
                        image = msg.preImg;
                        title = "[视频]";
                        break;
                }
            }
        } else {
            image = model.imgUrl;
            title = model.content1;
            summary = model.content2;
        }
        // With no URL the image view is hidden rather than cleared, so a recycled row's earlier
        // picture never shows.
        holder.image.setVisibility(TextUtils.isEmpty(image) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(image)) {
            ImageLoader.displayImage(image, R.drawable.image_defalut, holder.image);
        }
        // title and summary are set even when null, so a recycled row loses its previous text.
        holder.title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        holder.title.setText(title);
        holder.summary.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        holder.summary.setText(summary);
        return convertView;
    }

    static class ViewHolder {
        ImageView originImg;
        TextView originName;
        TextView time;
        ImageView image;
        TextView title;
        TextView summary;
    }
}
