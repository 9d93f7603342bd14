/*
 * Shows either the user's contacts or their public accounts in a single list and returns the
 * tapped entry to the chat as a card. Both lists are loaded once in onCreate. The radio group
 * flips showAccounts, and fill() rebuilds rows from the chosen list, so a row position is an index
 * into that same list. The click handler reads showAccounts again to pick which list to index and
 * which result code and extra to set.
 */
package com.dorravex.OAConnect.UI.IM;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.dorravex.OAConnect.Manager.chatroom.ContactsManager;
import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseActivity;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks a card to send in a chat: a contact (result 212, "person_card") or a followed public
 * account (result 211, "public_card").
 */
public class PersonCardActivity extends BaseActivity {
    /**
     * Loaded once in onCreate and not refreshed while the screen is open.
     */
    private List<Contacts_Model> contacts;
    private List<PublicAccountModel> accounts;
    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    private SimpleAdapter adapter;
    /**
     * Starts false, so contacts show first. It must match what fill() last drew, or a click would
     * index the other list.
     */
    private boolean showAccounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_person_card);
        initTitleBar(getString(R.string.s2_person_card_title), null);
        contacts = ContactsManager.getInstance().findAllJoined();
        accounts = PublicAccountDAL.getInstance().listEnabledSortedByPy();
        ListView listView = (ListView) findViewById(R.id.s2_list);
        listView.setEmptyView(findViewById(R.id.s2_list_empty));
        adapter = new SimpleAdapter(this, rows, R.layout.s2_icon_text_item,
                new String[]{"icon", "title"}, new int[]{R.id.s2_item_icon, R.id.s2_item_title});
        // For the ImageView the row value is treated as an image URL string and loaded with a
        // default avatar. Returning false for the title TextView lets SimpleAdapter bind the text
        // itself.
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String text) {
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
                Intent intent = new Intent();
                // Result 211 carries a public account and 212 a contact, so the caller can tell
                // them apart by code alone.
                if (showAccounts) {
                    intent.putExtra("public_card", accounts.get(position));
                    setResult(211, intent);
                } else {
                    intent.putExtra("person_card", contacts.get(position));
                    setResult(212, intent);
                }
                finish();
            }
        });
        ((RadioGroup) findViewById(R.id.s2_person_card_tabs)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the public tab shows contacts.
                showAccounts = checkedId == R.id.s2_person_card_public;
                fill();
            }
        });
        // The first fill draws contacts, because the listener above fires only when a tab changes.
        fill();
    }

    private void fill() {
        rows.clear();
        if (showAccounts) {
            for (PublicAccountModel model : accounts) {
                rows.add(row(model.getaccount_headICO(), model.getaccount_name()));
            }
        } else {
            for (Contacts_Model model : contacts) {
                rows.add(row(model.getHeadIcon(), model.getContacts_showName()));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private Map<String, Object> row(String icon, String title) {
        Map<String, Object> map = new HashMap<String, Object>();
        // A missing icon becomes "", so the view binder always receives a String rather than null.
        map.put("icon", icon == null ? "" : icon);
        map.put("title", title);
        return map;
    }
}
