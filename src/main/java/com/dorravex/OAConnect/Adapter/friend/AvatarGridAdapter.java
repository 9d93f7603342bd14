/*
 * Fills a grid of square avatar cells from maps holding an icon and an archive id; a cell with an
 * archive id opens a profile when tapped. getView only reads the two map values. The static
 * bindAvatar does the inflating, image loading and click wiring, so it can bind a cell without
 * this adapter.
 */
package com.dorravex.OAConnect.Adapter.friend;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dorravex.OAConnect.Adapter.ListBaseAdapter;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.UI.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 正方形头像宫格（键 icon、archiveId）；点击打开资料页
 */
public class AvatarGridAdapter extends ListBaseAdapter<Map<String, String>> {
    /**
     * Side of each square cell, used as both width and height for the cell layout and for the
     * image load.
     */
    private int columnWidth;

    public AvatarGridAdapter(Context context, int columnWidth, List<Map<String, String>> list) {
        super(context, list);
        this.columnWidth = columnWidth;
    }

    public void updateData(List<Map<String, String>> list) {
        replaceList(list, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, String> item = list.get(position);
        return bindAvatar(context, convertView, columnWidth, item.get("icon"), item.get("archiveId"));
    }

    /** 头像格：自己的档案打开 Me_UserInfo_V2，其他人打开 Contacts_UserInfo_V2 */
    public static View bindAvatar(final Context context, View convertView, int columnWidth, String icon, final String archiveId) {
        // The size is applied only on fresh inflation; a recycled cell keeps the size it was
        // created with.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.avatar_grid_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
        }
        // The inflated layout root itself is cast to ImageView.
        ImageView image = (ImageView) convertView;
        if (TextUtils.isEmpty(icon)) {
            image.setImageResource(R.drawable.contacts_user_default);
        } else {
            ImageLoader.displayImage(icon, R.drawable.contacts_user_default, columnWidth, columnWidth, image);
        }
        // The listener is rebound on every call, so a recycled cell opens its current archive id.
        // A null id makes the tap do nothing.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (archiveId == null) {
                    return;
                }
                Intent intent;
                // The logged-in user's archive id is read at click time. Only other people's
                // profiles get the archiveId extra.
                if (archiveId.equals(LoginConfigStore.loadLoginConfig().getArchiveId())) {
                    intent = new Intent(context, Me_UserInfo_V2.class);
                } else {
                    intent = new Intent(context, Contacts_UserInfo_V2.class);
                    intent.putExtra("archiveId", archiveId);
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
