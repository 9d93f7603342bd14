/*
 * Shows the locally stored blacklist and lets the user remove people from it. The list is read
 * from BlacklistManager on every resume. A long press asks for confirmation, remembers the entry
 * in a field and sends request 014002 to the server. Only when the network callback reports
 * success is the entry deleted locally and the list reloaded. A plain tap opens the person's
 * profile by archive id.
 */
package com.dorravex.OAConnect.UI.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Adapter.blacklist.BlacklistAdapter;
import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.chatroom.BlacklistManager;
import com.dorravex.OAConnect.Model.BlacklistModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.UI.contacts.Contacts_UserInfo_V2;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The blacklist: tap opens the person, long press removes them from the list (014002). */
public class Me_Black_List extends BaseNetWorkActivity {
    /**
     * The adapter holds this same list instance, so the list is only cleared and refilled, never
     * replaced.
     */
    private final List<BlacklistModel> blacklist = new ArrayList<BlacklistModel>();
    private BlacklistAdapter adapter;
    private TextView emptyText;
    /**
     * The entry whose removal request is in flight; it is set just before the post and cleared
     * once the server accepts it.
     */
    private BlacklistModel removing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens1_list);
        initTitleBar(getString(R.string.layb_me_blacklist), null);
        emptyText = (TextView) findViewById(R.id.tv_list_empty);
        emptyText.setText(R.string.blacklist_empty);
        ListView listView = (ListView) findViewById(R.id.lv_list);
        adapter = new BlacklistAdapter(this, blacklist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, Contacts_UserInfo_V2.class);
                intent.putExtra("archiveId", blacklist.get(position).Blacklist_archiveId);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final BlacklistModel model = blacklist.get(position);
                DialogUtil.showConfirmDialog(mContext, R.string.blacklist_remove_confirm, R.string.confirm, R.string.cancel,
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                removing = model;
                                JsonObject attrs = new JsonObject();
                                // The server takes the id as a number, so the archive id string is
                                // parsed to a long here.
                                attrs.addProperty("blackId", Long.parseLong(model.Blacklist_archiveId));
                                httpPost(1, getString(R.string.progress_load), ResponseParser.buildRequest(ServerConfig.RCODE_014002, 1, attrs, null));
                            }
                        });
                // Returning true consumes the long press, so the item click that opens the profile
                // does not also fire.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made while another screen, such as the profile
        // opened by a tap, was in front.
        loadBlacklist();
    }

    private void loadBlacklist() {
        blacklist.clear();
        // Asks BlacklistManager for page 1 with the largest int as page size; a null page leaves
        // the list empty, which makes the empty text show.
        List<BlacklistModel> page = BlacklistManager.getInstance().getPage(1, Integer.MAX_VALUE);
        if (page != null) {
            blacklist.addAll(page);
        }
        emptyText.setVisibility(blacklist.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        // Only a success code with a pending entry changes local data; any failure keeps the entry
        // and shows the server's message instead.
        if (message.response.code == 0 && removing != null) {
            BlacklistManager.getInstance().deleteByArchiveId(removing.Blacklist_archiveId);
            removing = null;
            loadBlacklist();
        } else {
            ToastUtil.showToast(message.response.message);
        }
    }
}
