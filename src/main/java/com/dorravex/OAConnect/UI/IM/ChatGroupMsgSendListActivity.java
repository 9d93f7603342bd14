/*
 * Reloads group-send records on every resume and maps each to a row of icon, text, and send time
 * followed by recipient names. messages and rows stay index-aligned, so a tapped position finds
 * its record. A tap rebuilds a comma-separated JID list and opens ChatGroupMsgSendActivity
 * prefilled; the title button opens it empty.
 */
package com.dorravex.OAConnect.UI.IM;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorravex.OAConnect.Manager.chatroom.GroupSendMessageManager;
import com.dorravex.OAConnect.Model.chat.groupsend.ChatGroupSendMessageModel;
import com.dorravex.OAConnect.Model.chat.groupsend.ChatGroupSendUserModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.Util.DateUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sent group texts (newest 20); a row sends the same text to the same people again.
 */
public class ChatGroupMsgSendListActivity extends BaseActivity {
    /**
     * Replaced on each resume; its positions match rows.
     */
    private List<ChatGroupSendMessageModel> messages = new ArrayList<ChatGroupSendMessageModel>();
    /**
     * Final because the adapter holds this exact list, which is cleared and refilled in place.
     */
    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_title_list);
        initTitleBarBtn(getString(R.string.s2_group_send_list_title), getString(R.string.s2_group_send_again));
        bar_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ChatGroupMsgSendActivity.class));
            }
        });
        ListView listView = (ListView) findViewById(R.id.s2_list);
        listView.setEmptyView(findViewById(R.id.s2_list_empty));
        adapter = new SimpleAdapter(this, rows, R.layout.s2_icon_text_item,
                new String[]{"icon", "title", "subtitle"}, new int[]{R.id.s2_item_icon, R.id.s2_item_title, R.id.s2_item_subtitle});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatGroupSendMessageModel model = messages.get(position);
                StringBuilder jids = new StringBuilder();
                if (model.getUserModelList() != null) {
                    for (ChatGroupSendUserModel user : model.getUserModelList()) {
                        // Users a and b give "a,b", the format ChatGroupMsgSendActivity parses.
                        jids.append(jids.length() > 0 ? "," : "").append(user.getJid());
                    }
                }
                Intent intent = new Intent(mContext, ChatGroupMsgSendActivity.class);
                intent.putExtra("ChatGroupMsg", model.getMessagContent());
                intent.putExtra("ChatRoom_toJIDList", jids.toString());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume picks up a record the send screen stored before it finished.
        messages = GroupSendMessageManager.getInstance().getPage(0, 20);
        rows.clear();
        for (ChatGroupSendMessageModel model : messages) {
            StringBuilder names = new StringBuilder();
            if (model.getUserModelList() != null) {
                for (ChatGroupSendUserModel user : model.getUserModelList()) {
                    names.append(names.length() > 0 ? "、" : "").append(user.getNickName());
                }
            }
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("icon", R.drawable.ic_menu_send_group_msg);
            row.put("title", model.getMessagContent());
            // Time and names are separated by two spaces; a null user list leaves only the time.
            row.put("subtitle", DateUtil2.formatDateTime(model.getSendTimer()) + "  " + names);
            rows.add(row);
        }
        // Needed after the in-place refill so the list redraws its rows.
        adapter.notifyDataSetChanged();
    }
}
