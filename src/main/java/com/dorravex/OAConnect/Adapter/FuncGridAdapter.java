/*
 * Shows function or service entries as grid cells with an icon and a title, using ListBaseAdapter
 * for the list and row reuse. When built with a column count, each icon is sized to half a
 * column's share of the screen width. setSelectedPosition highlights one cell, and an entry whose
 * accountid is "more" shows a fixed add icon.
 */
package com.dorravex.OAConnect.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.FuncBean;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.DensityUtil;

import java.util.List;

/**
 * 功能/服务图标宫格；R.id.textview 的 tag 是该格的 FuncBean
 */
public class FuncGridAdapter extends ListBaseAdapter<FuncBean> {
    private int columnCount;
    /**
     * -1 means no cell is highlighted.
     */
    private int selectedPosition = -1;

    public FuncGridAdapter(Context context, List<FuncBean> list) {
        super(context, list);
    }

    public FuncGridAdapter(Context context, List<FuncBean> list, int columnCount) {
        this(context, list);
        // Non-positive counts become 5; the two-argument constructor leaves columnCount at 0,
        // which skips icon resizing.
        this.columnCount = columnCount <= 0 ? 5 : columnCount;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflate(convertView, R.layout.func_grid_item);
        ImageView icon = (ImageView) convertView.findViewById(R.id.func_grid_icon);
        TextView title = (TextView) convertView.findViewById(R.id.textview);
        FuncBean bean = list.get(position);
        if (columnCount > 0) {
            // For example a 1080 px wide screen with 5 columns gives 1080 / 5 / 2 = 108 px square
            // icons; the cast needs the icon's parent to be a LinearLayout.
            int size = DensityUtil.getScreenWidth() / columnCount / 2;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) icon.getLayoutParams();
            lp.width = size;
            lp.height = size;
            icon.setLayoutParams(lp);
        }
        if ("more".equals(bean.accountid)) {
            icon.setImageResource(R.drawable.user_add);
        } else {
            showImage(icon, bean.iconPath, R.drawable.public_account_test_ico);
        }
        title.setText(bean.title);
        // The tag lets code holding R.id.textview reach the cell's FuncBean.
        title.setTag(bean);
        convertView.setBackgroundResource(position == selectedPosition ? R.color.vx_line : android.R.color.transparent);
        return convertView;
    }
}
