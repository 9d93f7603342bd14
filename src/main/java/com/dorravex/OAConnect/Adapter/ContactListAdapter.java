/*
 * Lists forwarding targets, friends on tab 0 and group rooms on any other tab, each row with a
 * CheckBox. setData installs the lists to show, and outside search mode those lists also become
 * the full lists. Selection state lives in AppConfig maps keyed by full-list index, so search
 * results are mapped back to that index by jid or room id. This keeps the checks the same between
 * search and normal views. Outside search, friend rows get a letter header whenever their initial
 * differs from the previous row's.
 */
package com.dorravex.OAConnect.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Model.ChatRoomModel;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发对象选择：tab 0 好友，tab 1 群组。CheckBox 的 tag 是行号
 */
public class ContactListAdapter extends BaseAdapter {
    private Context context;
    private List<Contacts_Model> friends = new ArrayList<>();
    private List<ChatRoomModel> rooms = new ArrayList<>();
    private List<Contacts_Model> allFriends = new ArrayList<>();
    private List<ChatRoomModel> allRooms = new ArrayList<>();
    private int currentTab;
    private boolean isSearch;

    public ContactListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Contacts_Model> friends, List<ChatRoomModel> rooms, int currentTab, boolean isSearch) {
        // Null lists become empty ones so getCount and getView need no null checks.
        this.friends = friends == null ? new ArrayList<Contacts_Model>() : friends;
        this.rooms = rooms == null ? new ArrayList<ChatRoomModel>() : rooms;
        this.currentTab = currentTab;
        this.isSearch = isSearch;
        // A search call leaves allFriends and allRooms from the last non-search call, and the
        // index lookups during search run against those.
        if (!isSearch) {
            allFriends = this.friends;
            allRooms = this.rooms;
        }
        notifyDataSetChanged();
    }

    /** 拼音首字母（A-Z），其它为 "#" */
    public static String getLetter(String spell) {
        // Uses the first non-blank character of the spelling: "zhang" gives "Z", " Li" gives "L",
        // and a digit, symbol, null or blank string gives "#".
        if (spell == null || spell.trim().length() == 0) {
            return "#";
        }
        char c = spell.trim().charAt(0);
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ? String.valueOf(c).toUpperCase() : "#";
    }

    @Override
    public int getCount() {
        // Any tab value other than 0 shows rooms.
        return currentTab == 0 ? friends.size() : rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return currentTab == 0 ? friends.get(position) : rooms.get(position);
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
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cbEditSelected);
        checkBox.setVisibility(View.VISIBLE);
        // The tag is the position within the currently shown list, not the full-list index used
        // below for the checked state.
        checkBox.setTag(position);
        // Hidden first because views are reused; only rows that start a new letter show it again.
        letter.setVisibility(View.GONE);
        Boolean checked;
        if (currentTab == 0) {
            Contacts_Model model = friends.get(position);
            if (!isSearch) {
                String current = getLetter(model.getFullSpell());
                // A header shows on the first row or when the initial changes, for example
                // spellings "anna", "bob", "bill" give A on row 0, B on row 1 and none on row 2.
                if (position == 0 || !current.equals(getLetter(friends.get(position - 1).getFullSpell()))) {
                    letter.setText(current);
                    letter.setVisibility(View.VISIBLE);
                }
            }
            name.setText(model.getContacts_showName());
            ListBaseAdapter.showImage(avatar, model.getHeadIcon(), R.drawable.contacts_user_default);
            // CHAT_STATE_MAP_1 is keyed by index in allFriends; a missing entry counts as
            // unchecked.
            checked = AppConfig.CHAT_STATE_MAP_1.get(isSearch ? indexOfFriend(model) : position);
        } else {
            ChatRoomModel model = rooms.get(position);
            name.setText(model.getroom_topic());
            ListBaseAdapter.showImage(avatar, model.getroom_headico(), R.drawable.contacts_user_default);
            checked = AppConfig.CHAT_STATE_MAP_3.get(isSearch ? indexOfRoom(model) : position);
        }
        checkBox.setChecked(checked != null && checked);
        return convertView;
    }

    /**
     * Linear search by jid returning the first match or -1; TextUtils.equals also treats two null
     * jids as equal.
     */
    private int indexOfFriend(Contacts_Model model) {
        for (int i = 0; i < allFriends.size(); i++) {
            if (TextUtils.equals(allFriends.get(i).getJid(), model.getJid())) {
                return i;
            }
        }
        return -1;
    }

    private int indexOfRoom(ChatRoomModel model) {
        for (int i = 0; i < allRooms.size(); i++) {
            if (TextUtils.equals(allRooms.get(i).getroom_roomid(), model.getroom_roomid())) {
                return i;
            }
        }
        return -1;
    }
}
