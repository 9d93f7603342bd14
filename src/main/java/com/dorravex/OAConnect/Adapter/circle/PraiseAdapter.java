package com.dorravex.OAConnect.Adapter.circle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravex.OAConnect.Adapter.friend.AvatarGridAdapter;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPraiseInfo;

import java.util.List;

/**
 * 帖子详情的点赞头像宫格
 */
public class PraiseAdapter extends BaseAdapter {
    private Context context;
    private int columnWidth;
    private List<CircleDetailsPraiseInfo> list;

    public PraiseAdapter(Context context, int columnWidth, List<CircleDetailsPraiseInfo> list) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.list = list;
    }

    public void updateData(List<CircleDetailsPraiseInfo> list) {
        this.list = list;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleDetailsPraiseInfo info = list.get(position);
        return AvatarGridAdapter.bindAvatar(context, convertView, columnWidth, info.getHeadIcon(), info.getArchiveId());
    }
}
