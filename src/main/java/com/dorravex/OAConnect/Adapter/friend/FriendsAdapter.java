/*
 * Lists incoming friend requests with avatar, nickname and verify message, plus either an accept
 * button or an added label. The handler passed in receives a message when accept is tapped. It is
 * also handed to AddFriendDialog, so the screen that owns it reacts to both the tap and the
 * dialog.
 */
package com.dorravex.OAConnect.Adapter.friend;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.ListBaseAdapter;
import com.dorravex.OAConnect.Model.dbn_AddFriends_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.view.dialog.AddFriendDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友：好友请求列表。接受时先发 3003（行号），再弹出备注对话框（确认发 3002）
 */
public class FriendsAdapter extends ListBaseAdapter<dbn_AddFriends_Model> {
    /**
     * Supplied by the owning screen; the adapter only posts messages to it and passes it on to the
     * dialog.
     */
    private Handler handler;

    public FriendsAdapter(Context context, Handler handler) {
        super(context, new ArrayList<dbn_AddFriends_Model>());
        this.handler = handler;
    }

    public void setData(List<dbn_AddFriends_Model> list) {
        replaceList(list, true);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = inflate(convertView, R.layout.friend_request_item);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.friend_request_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.friend_request_name);
        TextView message = (TextView) convertView.findViewById(R.id.friend_request_message);
        Button accept = (Button) convertView.findViewById(R.id.friend_request_accept);
        TextView added = (TextView) convertView.findViewById(R.id.friend_request_added);
        final dbn_AddFriends_Model model = list.get(position);
        showImage(avatar, model.getaddfriends_heard_icon(), R.drawable.contacts_user_default);
        name.setText(model.getaddfriends_nickname());
        message.setText(model.getaddfriends_verifymessage());
        // Only the exact state string 1 counts as added; null or any other value shows the accept
        // button.
        boolean isAdded = "1".equals(model.getaddfriends_state());
        accept.setVisibility(isAdded ? View.GONE : View.VISIBLE);
        added.setVisibility(isAdded ? View.VISIBLE : View.GONE);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message carries the row index captured at bind time, boxed as an Integer in
                // obj. sendToTarget only queues it, so a handler on the main thread runs it after
                // this click returns.
                handler.obtainMessage(3003, position).sendToTarget();
                new AddFriendDialog(context, model.getaddfriends_heard_icon(), model.getaddfriends_nickname(),
                        model.getaddfriends_verifymessage(), handler).show();
            }
        });
        return convertView;
    }
}
