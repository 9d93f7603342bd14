package com.dorravex.OAConnect.Adapter.chatgroup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.ContactListAdapter;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群组列表（按拼音首字母分组）
 */
public class ChatRoomListAdapter extends BaseAdapter {
    private Context context;
    private List<ChatRoomModel> list = new ArrayList<>();

    public ChatRoomListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ChatRoomModel> list) {
        this.list = list == null ? new ArrayList<ChatRoomModel>() : list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.contact_row_item, null);
        }
        TextView letter = (TextView) convertView.findViewById(R.id.contact_row_letter);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.contact_row_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.contact_row_name);
        ChatRoomModel model = list.get(position);
        String current = ContactListAdapter.getLetter(model.getroom_pingyin());
        boolean showLetter = position == 0 || !current.equals(ContactListAdapter.getLetter(list.get(position - 1).getroom_pingyin()));
        letter.setText(current);
        letter.setVisibility(showLetter ? View.VISIBLE : View.GONE);
        name.setText(model.getroom_topic());
        if (TextUtils.isEmpty(model.getroom_headico())) {
            avatar.setImageResource(R.drawable.contacts_user_default);
        } else {
            ImageLoader.displayImage(model.getroom_headico(), R.drawable.contacts_user_default, avatar);
        }
        return convertView;
    }
}
