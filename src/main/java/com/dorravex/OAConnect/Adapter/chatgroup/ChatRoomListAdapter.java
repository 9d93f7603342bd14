/*
 * Shows chat rooms in contact_row_item rows, each with its topic and head icon. A section letter,
 * from ContactListAdapter.getLetter on the room's pinyin, appears only on the first row of each
 * run of rooms that share a letter. setData swaps the whole list through replaceList.
 */
package com.dorravex.OAConnect.Adapter.chatgroup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.ContactListAdapter;
import com.dorravex.OAConnect.Adapter.ListBaseAdapter;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群组列表（按拼音首字母分组）
 */
public class ChatRoomListAdapter extends ListBaseAdapter<ChatRoomModel> {
    public ChatRoomListAdapter(Context context) {
        super(context, new ArrayList<ChatRoomModel>());
    }

    public void setData(List<ChatRoomModel> list) {
        replaceList(list, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflate(convertView, R.layout.contact_row_item);
        TextView letter = (TextView) convertView.findViewById(R.id.contact_row_letter);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.contact_row_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.contact_row_name);
        ChatRoomModel model = list.get(position);
        String current = ContactListAdapter.getLetter(model.getroom_pingyin());
        // Example: rooms with letters A, A, B show the header at positions 0 and 2 and hide it at
        // 1. This gives one header per letter only if the list arrives already ordered by letter.
        boolean showLetter = position == 0 || !current.equals(ContactListAdapter.getLetter(list.get(position - 1).getroom_pingyin()));
        letter.setText(current);
        letter.setVisibility(showLetter ? View.VISIBLE : View.GONE);
        name.setText(model.getroom_topic());
        showImage(avatar, model.getroom_headico(), R.drawable.contacts_user_default);
        return convertView;
    }
}
