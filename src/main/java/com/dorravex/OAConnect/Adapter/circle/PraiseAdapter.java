/*
 * Grid of praise avatars for a post, with one cell per entry. Each cell is drawn by
 * AvatarGridAdapter.bindAvatar from the fixed column width given at construction and the entry's
 * head icon and archive id. updateData swaps the list through replaceList with false as its second
 * argument.
 */
package com.dorravex.OAConnect.Adapter.circle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorravex.OAConnect.Adapter.ListBaseAdapter;
import com.dorravex.OAConnect.Adapter.friend.AvatarGridAdapter;
import com.dorravex.OAConnect.Model.circle.details.CircleDetailsPraiseInfo;

import java.util.List;

/**
 * 帖子详情的点赞头像宫格
 */
public class PraiseAdapter extends ListBaseAdapter<CircleDetailsPraiseInfo> {
    private int columnWidth;

    public PraiseAdapter(Context context, int columnWidth, List<CircleDetailsPraiseInfo> list) {
        super(context, list);
        this.columnWidth = columnWidth;
    }

    public void updateData(List<CircleDetailsPraiseInfo> list) {
        replaceList(list, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleDetailsPraiseInfo info = list.get(position);
        return AvatarGridAdapter.bindAvatar(context, convertView, columnWidth, info.getHeadIcon(), info.getArchiveId());
    }
}
