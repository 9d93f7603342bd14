/*
 * Lists public accounts from the local store, with a button on each row to follow or unfollow, and
 * opens an account's info screen on tap. toggle() remembers the account in pending and posts an
 * add request (code 1) or a remove request (code 2). networkCallBack applies the answer to
 * PublicAccountDAL, broadcasts the change, clears pending and reloads. The list is reloaded on
 * every resume. Subclasses change the title, the listed accounts and what happens after a follow
 * through three protected hooks.
 */
package com.dorravex.OAConnect.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Manager.parser.PublicAccountParser;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccountInfoAgain;
import com.dorravex.OAConnect.UI.PublicAccount.PublicAccount_Account_Info;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * All stored services and public accounts with add (007010) and remove (007004); the "Me" grid reloads
 * on the add_account / cancel_account broadcasts.
 */
public class MyAppActivity extends BaseNetWorkActivity {
    /**
     * reload() replaces this reference. The adapter reads the field on every call, so it always
     * sees the newest list.
     */
    private List<PublicAccountModel> accounts = new ArrayList<PublicAccountModel>();
    private BaseAdapter adapter;
    private TextView emptyText;
    /**
     * Holds the account of the latest toggle until its answer is handled; null means no answer is
     * awaited.
     */
    private PublicAccountModel pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens1_list);
        initTitleBar(getString(getTitleRes()), null);
        emptyText = (TextView) findViewById(R.id.tv_list_empty);
        emptyText.setText(R.string.my_app_empty);
        ListView listView = (ListView) findViewById(R.id.lv_list);
        adapter = new AccountAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PublicAccountModel model = accounts.get(position);
                // Followed accounts (state 1) open PublicAccountInfoAgain; all others open
                // PublicAccount_Account_Info.
                Intent intent = new Intent(mContext, model.getaccount_state() == 1 ? PublicAccountInfoAgain.class : PublicAccount_Account_Info.class);
                intent.putExtra("accountId", model.getaccount_accountid());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up follows and removals made on the info screens.
        super.onResume();
        reload();
    }

    /**
     * Subclasses override this to change the title; it is read once in onCreate.
     */
    protected int getTitleRes() {
        return R.string.my_app_title;
    }

    /**
     * Subclasses override this to choose which stored accounts are listed; it is called on every
     * reload.
     */
    protected List<PublicAccountModel> loadAccounts() {
        return PublicAccountDAL.getInstance().listVisible();
    }

    /** Called after a follow was stored. */
    protected void onFollowed(PublicAccountModel model) {
    }

    /**
     * The empty text is shown only when the loaded list has no entries.
     */
    private void reload() {
        accounts = loadAccounts();
        emptyText.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void toggle(PublicAccountModel model) {
        pending = model;
        JsonObject attrs = new JsonObject();
        attrs.addProperty("accountId", model.getaccount_accountid());
        // A followed account sends 007004 under code 2; any other state sends 007010 under code 1.
        // The codes steer networkCallBack.
        if (model.getaccount_state() == 1) {
            httpPost(2, getString(R.string.progress_shanchu), ResponseParser.buildRequest(ServerConfig.RCODE_007004, 1, attrs, null));
        } else {
            httpPost(1, getString(R.string.progress_add), ResponseParser.buildRequest(ServerConfig.RCODE_007010, 1, attrs, null));
        }
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        // On an error code, or when no toggle is awaited, only the server message is shown.
        // Nothing is stored and pending is left as it was.
        if (message.response.code != 0 || pending == null) {
            ToastUtil.showToast(message.response.message);
            return;
        }
        PublicAccountDAL dal = PublicAccountDAL.getInstance();
        if (message.requestCode == 1) {
            // A new follow gets an order one past the current highest, which puts it last. For
            // example, with max 7 it gets 8. The follow time is also stamped.
            int max = dal.maxOrder();
            JsonObject domains = message.response.domains;
            PublicAccountModel model = PublicAccountParser.getInstance().parse(domains.get("publicAccount").getAsJsonObject(),
                    domains.get("menulist").getAsJsonArray());
            model.setaccount_state(1);
            model.setaccount_order(++max);
            model.setaccount_forceTime(System.currentTimeMillis());
            dal.saveAccount(model);
            // Other screens listening for this action reload their account lists.
            sendBroadcast(new Intent("com.nxin.zlw.add_account"));
            onFollowed(model);
        } else {
            // Removing deletes non-service accounts (isService 0) outright. Services are kept in
            // state 2, the state NoAttentionPublicActivity lists.
            if (pending.getAccount_isService() == 0) {
                dal.deleteByAccountId(pending.getaccount_accountid());
            } else {
                pending.setaccount_state(2);
                dal.saveAccount(pending);
            }
            sendBroadcast(new Intent("com.nxin.zlw.cancel_account"));
        }
        // Cleared before reload, so a stray later answer falls into the early return above.
        pending = null;
        reload();
    }

    private class AccountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is set again on each bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.screens1_list_item, parent, false);
            }
            final PublicAccountModel model = accounts.get(position);
            ((TextView) convertView.findViewById(R.id.tv_item_title)).setText(model.getaccount_name());
            ((TextView) convertView.findViewById(R.id.tv_item_content)).setText(model.getaccount_intro());
            ImageLoader.displayImage(model.getaccount_headICO(), R.drawable.public_account_test_ico,
                    (ImageView) convertView.findViewById(R.id.iv_item_icon));
            Button action = (Button) convertView.findViewById(R.id.bt_item_action);
            boolean followed = model.getaccount_state() == 1;
            // The button is hidden only for a followed account whose isforce is "0". State 1 with
            // isforce "1" shows remove; any unfollowed account shows add.
            action.setVisibility(followed && "0".equals(model.getaccount_isforce()) ? View.GONE : View.VISIBLE);
            action.setText(followed ? R.string.my_app_remove : R.string.my_app_add);
            // The listener is replaced on each bind, so a recycled row acts on its current model.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(model);
                }
            });
            return convertView;
        }
    }
}
