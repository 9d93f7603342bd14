/*
 * Searches local data as the user types and shows the results as one list, in which header rows
 * separate sections. Each text change trims the query and replaces results with what SearchManager
 * returns: friends and groups only, or everything, depending on the from extra. The inner adapter
 * always reads the current results field. A tap on a non-header row opens the matching chat
 * screen.
 */
package com.dorravex.OAConnect.UI.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.bll.search.SearchGroupEnum;
import com.dorravex.OAConnect.Manager.bll.search.SearchManager;
import com.dorravex.OAConnect.Model.search.SearchModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.UI.IM.ChatActivity;
import com.dorravex.OAConnect.UI.IM.GroupChatActivity;
import com.dorravex.OAConnect.UI.IM.PublicChatActivity;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Local search with a sectioned result list: everything, or (from = Blend_Contacts_Room) friends and groups only.
 */
public class SearchActivity extends BaseActivity {
    /**
     * The field is not final because each search replaces the list; this works because the adapter
     * reads the field on every call instead of keeping its own copy.
     */
    private List<SearchModel> results = new ArrayList<SearchModel>();
    private BaseAdapter adapter;
    private TextView emptyText;
    private int searchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        initTitleBar(getString(R.string.search_title), null);
        // A missing from extra means the Blend search over everything.
        searchType = getIntent().getIntExtra("from", SearchTypeEnum.Blend.getValue());
        emptyText = (TextView) findViewById(R.id.tv_search_empty);
        ListView listView = (ListView) findViewById(R.id.lv_search);
        adapter = new SearchAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openResult(results.get(position));
            }
        });
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every edit, including a delete down to empty text.
                search(s.toString().trim());
            }
        });
    }

    private void search(String text) {
        if (searchType == SearchTypeEnum.Blend_Contacts_Room.getValue()) {
            results = SearchManager.getInstance().searchChatsAndGroups(text);
        } else {
            results = SearchManager.getInstance().search(text);
        }
        // The empty notice needs both no results and a non-empty query, so clearing the box hides
        // it instead of reporting nothing found.
        emptyText.setVisibility(results.isEmpty() && !TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void openResult(SearchModel model) {
        String group = model.getGroup();
        // Header rows (item type 1) and results without a group open nothing.
        if (model.getItemType() == 1 || group == null) {
            return;
        }
        Intent intent;
        // The group picks the screen and its id extra. User or chat opens a one-to-one chat by
        // toJid, and room or groupchat opens a group chat by chatRoomID. Any other group falls
        // through to the public account chat by accountId.
        if (group.equals(SearchGroupEnum.user.toString()) || group.equals(SearchGroupEnum.chat.toString())) {
            intent = new Intent(this, ChatActivity.class);
            intent.putExtra("toJid", model.getDataID());
        } else if (group.equals(SearchGroupEnum.room.toString()) || group.equals(SearchGroupEnum.groupchat.toString())) {
            intent = new Intent(this, GroupChatActivity.class);
            intent.putExtra("chatRoomID", model.getDataID());
        } else {
            intent = new Intent(this, PublicChatActivity.class);
            intent.putExtra("accountId", model.getDataID());
        }
        // A positive message id is passed on as SearchChatMsgID; results without one open the chat
        // without that extra.
        if (model.getMsgID() > 0) {
            intent.putExtra("SearchChatMsgID", model.getMsgID());
        }
        startActivity(intent);
    }

    private class SearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Headers are disabled, so the list does not treat them as clickable.
            return results.get(position).getItemType() != 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.screens1_list_item, parent, false);
            }
            SearchModel model = results.get(position);
            // A recycled view may have been a header or a row before, so both parts get their
            // visibility set on every call.
            boolean header = model.getItemType() == 1;
            TextView section = (TextView) convertView.findViewById(R.id.tv_item_section);
            section.setVisibility(header ? View.VISIBLE : View.GONE);
            section.setText(model.getTitle());
            convertView.findViewById(R.id.ll_item_row).setVisibility(header ? View.GONE : View.VISIBLE);
            if (!header) {
                ((TextView) convertView.findViewById(R.id.tv_item_title)).setText(model.getTitle());
                // Missing tips count as empty, leaving the content line as just the content;
                // otherwise the tips text is put in front of it.
                String tips = model.getContent_tips() == null ? "" : model.getContent_tips();
                ((TextView) convertView.findViewById(R.id.tv_item_content)).setText(tips + model.getContent());
                ImageLoader.displayImage(model.getImagePath(), R.drawable.contacts_user_default,
                        (ImageView) convertView.findViewById(R.id.iv_item_icon));
            }
            return convertView;
        }
    }
}
