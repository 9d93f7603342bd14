/*
 * Sends the trimmed search text as request 1, parses the user list from the reply and mirrors it
 * into maps that a SimpleAdapter binds to an icon, a title and a subtitle view. Two lists are kept
 * in step: users holds the parsed records and rows holds the display maps at the same positions. A
 * tapped row's index therefore picks the user whose archiveId is passed on. The search runs from
 * any keyboard action or from the search button, while two other buttons just start the phone-book
 * and scanner screens.
 */
package com.dorravex.OAConnect.UI.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.parser.ContactJsonParser;
import com.dorravex.OAConnect.Model.SearchUserInfo;
import com.dorravex.OAConnect.OCR.CaptureActivity;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Add a friend: find users by phone number or account on the server (002008), or go to the phone
 * book or the QR scanner. A found user opens in Contacts_UserInfo_V2, which sends the request.
 */
public class Contacts_SearchMainActivity extends BaseNetWorkActivity implements View.OnClickListener {
    private EditText searchEdit;
    /**
     * Replaced with a new list on each successful reply. Its indexes match those of rows.
     */
    private List<SearchUserInfo> users = new ArrayList<SearchUserInfo>();
    /**
     * Backs the adapter. It is cleared and refilled in place, because the adapter keeps this list
     * object and shows changes after notifyDataSetChanged.
     */
    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_contacts_search);
        initTitleBar(getString(R.string.add_fri), null);
        searchEdit = (EditText) findViewById(R.id.s2_search_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, whatever its actionId, runs the search and consumes the
                // event.
                search();
                return true;
            }
        });
        findViewById(R.id.s2_search_button).setOnClickListener(this);
        findViewById(R.id.s2_contacts_search_phone).setOnClickListener(this);
        findViewById(R.id.s2_contacts_search_scan).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.s2_list);
        adapter = new SimpleAdapter(this, rows, R.layout.s2_icon_text_item,
                new String[]{"icon", "title", "subtitle"}, new int[]{R.id.s2_item_icon, R.id.s2_item_title, R.id.s2_item_subtitle});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String text) {
                // Image views get the icon string loaded as an image. Returning false for the text
                // views leaves SimpleAdapter to set their text itself.
                if (view instanceof ImageView) {
                    ImageLoader.display((String) data, R.drawable.contacts_user_default, (ImageView) view);
                    return true;
                }
                return false;
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, Contacts_UserInfo_V2.class);
                // Indexing users by the row position works because both lists are rebuilt together
                // in networkCallBack.
                intent.putExtra("archiveId", users.get(position).getarchiveId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.s2_search_button:
                search();
                break;
            case R.id.s2_contacts_search_phone:
                startActivity(new Intent(this, Phone_Contacts.class));
                break;
            case R.id.s2_contacts_search_scan:
                startActivity(new Intent(this, CaptureActivity.class));
                break;
            default:
                break;
        }
    }

    private void search() {
        String value = searchEdit.getText().toString().trim();
        // A blank or all-space entry shows a hint and sends nothing.
        if (TextUtils.isEmpty(value)) {
            ToastUtil.showToastRes(R.string.s2_contacts_search_hint);
            return;
        }
        JsonObject attrs = new JsonObject();
        attrs.addProperty("searchValue", value);
        httpPost(1, getString(R.string.dialog_progress_loading), ResponseParser.buildRequest("002008", 1, attrs, null));
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        if (message.requestCode != 1) {
            return;
        }
        // On failure the previous results stay on screen.
        if (message.response.code != 0) {
            ToastUtil.showToast(message.response.message);
            return;
        }
        // users is replaced before rows is rebuilt, so both describe the same reply when the
        // adapter refreshes.
        users = new ContactJsonParser().parseSearchUsers(message.response.domains.getAsJsonArray("userList"));
        rows.clear();
        for (SearchUserInfo user : users) {
            Map<String, Object> row = new HashMap<String, Object>();
            // A null icon or phone becomes "", so the binder and the text views get strings. The
            // nickname is passed as it is.
            row.put("icon", user.getheadIcon() == null ? "" : user.getheadIcon());
            row.put("title", user.getNickName());
            row.put("subtitle", user.getMobilePhone() == null ? "" : user.getMobilePhone());
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
        // An empty result leaves the list cleared and adds a "no users" toast.
        if (users.isEmpty()) {
            ToastUtil.showToastRes(R.string.s2_contacts_search_none);
        }
    }
}
