package com.dorravex.OAConnect.Adapter.friend;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.dbn_AddFriends_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.view.dialog.AddFriendDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友：好友请求列表。接受时先发 3003（行号），再弹出备注对话框（确认发 3002）
 */
public class FriendsAdapter extends BaseAdapter {
    private Context context;
    private Handler handler;
    private List<dbn_AddFriends_Model> list = new ArrayList<>();

    public FriendsAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setData(List<dbn_AddFriends_Model> list) {
        this.list = list == null ? new ArrayList<dbn_AddFriends_Model>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.friend_request_item, null);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.friend_request_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.friend_request_name);
        TextView message = (TextView) convertView.findViewById(R.id.friend_request_message);
        Button accept = (Button) convertView.findViewById(R.id.friend_request_accept);
        TextView added = (TextView) convertView.findViewById(R.id.friend_request_added);
        final dbn_AddFriends_Model model = list.get(position);
        if (TextUtils.isEmpty(model.getaddfriends_heard_icon())) {
            avatar.setImageResource(R.drawable.contacts_user_default);
        } else {
            ImageLoader.displayImage(model.getaddfriends_heard_icon(), R.drawable.contacts_user_default, avatar);
        }
        name.setText(model.getaddfriends_nickname());
        message.setText(model.getaddfriends_verifymessage());
        boolean isAdded = "1".equals(model.getaddfriends_state());
        accept.setVisibility(isAdded ? View.GONE : View.VISIBLE);
        added.setVisibility(isAdded ? View.VISIBLE : View.GONE);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(3003, position).sendToTarget();
                new AddFriendDialog(context, model.getaddfriends_heard_icon(), model.getaddfriends_nickname(),
                        model.getaddfriends_verifymessage(), handler).show();
            }
        });
        return convertView;
    }
}
