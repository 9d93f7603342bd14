/*
 * Shows circles with icon, name, subtitle and a join button. The join button is hidden only when
 * getIsadd() is exactly "1" and is shown for any other value, including null. Tapping join hands
 * that row's circle_info to the OnCircleClickListener, if one is set. setData swaps the whole list
 * through replaceList.
 */
package com.dorravex.OAConnect.Adapter.circle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.ListBaseAdapter;
import com.dorravex.OAConnect.Model.circle.circle_info;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子列表（已加入/推荐/全部）；未加入的圈子显示“加入”按钮
 */
public class CircleListAdapter extends ListBaseAdapter<circle_info> {
    private OnCircleClickListener onCircleClickListener;

    public interface OnCircleClickListener {
        void onCircleClick(circle_info circle);
    }

    public CircleListAdapter(Context context) {
        super(context, new ArrayList<circle_info>());
    }

    public void setData(List<circle_info> list) {
        replaceList(list, true);
    }

    public void setOnCircleClickListener(OnCircleClickListener listener) {
        this.onCircleClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflate(convertView, R.layout.circle_list_item_circle);
        ImageView icon = (ImageView) convertView.findViewById(R.id.circle_item_icon);
        TextView name = (TextView) convertView.findViewById(R.id.circle_item_name);
        TextView subtitle = (TextView) convertView.findViewById(R.id.circle_item_subtitle);
        Button join = (Button) convertView.findViewById(R.id.circle_item_join);
        final circle_info circle = list.get(position);
        ImageLoader.displayImage(circle.getImgUrl(), R.drawable.image_defalut, icon);
        name.setText(circle.getCirclename());
        subtitle.setText(circle.getSubtitle());
        // Calling "1".equals with getIsadd() as the argument avoids a NullPointerException when
        // the flag is null.
        join.setVisibility("1".equals(circle.getIsadd()) ? View.GONE : View.VISIBLE);
        // A new listener is set on each bind, so a recycled row reports its current circle.
        // onCircleClickListener is read at click time, so a listener set after binding still takes
        // effect.
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCircleClickListener != null) {
                    onCircleClickListener.onCircleClick(circle);
                }
            }
        });
        return convertView;
    }
}
