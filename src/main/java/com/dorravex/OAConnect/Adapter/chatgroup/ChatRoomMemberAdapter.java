/*
 * Lists chat room members with their nickname, or their name when the nickname is empty, plus an
 * avatar. The room creator's row is marked "群主". setData finds the creator by looking up, in
 * ChatRoomDal, the room of the first member only. So all members of one list are taken to belong
 * to that room.
 */
package com.dorravex.OAConnect.Adapter.chatgroup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.ListBaseAdapter;
import com.dorravex.OAConnect.Manager.chatroom.ChatRoomDal;
import com.dorravex.OAConnect.Model.ChatRoomMemberModel;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员列表；群主带标记
 */
public class ChatRoomMemberAdapter extends ListBaseAdapter<ChatRoomMemberModel> {
    private String creatorJid;

    public ChatRoomMemberAdapter(Context context, List<ChatRoomMemberModel> list) {
        // Passes null to the base and then fills list through setData, which substitutes an empty
        // list for null.
        super(context, null);
        setData(list);
    }

    public void setData(List<ChatRoomMemberModel> list) {
        this.list = list == null ? new ArrayList<ChatRoomMemberModel>() : list;
        // Reset before the lookup so a new list never keeps the previous creator. With an empty
        // list, or a room ChatRoomDal doesn't find, no row is marked.
        creatorJid = null;
        if (!this.list.isEmpty()) {
            ChatRoomModel room = ChatRoomDal.getInstance().findByRoomId(this.list.get(0).getmember_roomid());
            if (room != null) {
                creatorJid = room.getroom_createuser();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflate(convertView, R.layout.contact_row_item);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.contact_row_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.contact_row_name);
        TextView mark = (TextView) convertView.findViewById(R.id.contact_row_mark);
        ChatRoomMemberModel model = list.get(position);
        name.setText(TextUtils.isEmpty(model.getmember_nickName()) ? model.getmember_name() : model.getmember_nickName());
        showImage(avatar, model.getmember_headico(), R.drawable.contacts_user_default);
        boolean isCreator = creatorJid != null && creatorJid.equals(model.getmember_JID());
        // The mark text is set on every bind and only its visibility changes, so a recycled row
        // can't keep a stale mark.
        mark.setText("群主");
        mark.setVisibility(isCreator ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
