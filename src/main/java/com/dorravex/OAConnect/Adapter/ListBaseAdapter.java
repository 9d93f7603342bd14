/*
 * Shared base for single-list adapters: it holds the context and the list and answers count, item
 * and id from that list. It also offers helpers to swap the list, reuse or inflate a row, and load
 * an image with a fallback, so subclasses only supply getView.
 */
package com.dorravex.OAConnect.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 单列表适配器的公共部分：列表、getCount/getItem/getItemId、换列表、行布局
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> list;

    protected ListBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    /** 换列表并刷新；orEmpty 时 null 换成空列表 */
    protected void replaceList(List<T> list, boolean orEmpty) {
        // With orEmpty false a null list is kept as null, and getCount then reports 0.
        this.list = list == null && orEmpty ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    protected View inflate(View convertView, int layout) {
        // A recycled view is returned as is, so the layout id only matters for the first
        // inflation.
        return convertView != null ? convertView : View.inflate(context, layout, null);
    }

    /** 无图片地址时直接显示默认图 */
    protected static void showImage(ImageView view, String url, int defaultRes) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(defaultRes);
        } else {
            ImageLoader.displayImage(url, defaultRes, view);
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list changes.
        return position;
    }
}
