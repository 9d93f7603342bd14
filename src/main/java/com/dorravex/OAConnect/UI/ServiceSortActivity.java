/*
 * Lets the user reorder followed services (state 1) by moving one row up at a time, and saves the
 * new order when the screen closes. The list is loaded once from PublicAccountDAL. Each up tap
 * swaps the row with the one above in that in-memory list and marks it changed. finish() writes
 * the list back through batchUpdateOrder only if something moved.
 */
package com.dorravex.OAConnect.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.chatroom.PublicAccountDAL;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.Collections;
import java.util.List;

/**
 * Order of the services in the "Me" grid; the service given as "i1" is highlighted. A changed order is
 * stored on leaving and answered with 200 and "i1" = true.
 */
public class ServiceSortActivity extends BaseActivity {
    private List<PublicAccountModel> accounts;
    private String selectedId;
    /**
     * If nothing moved, the store is left untouched and no result is set, so the caller gets the
     * default result.
     */
    private boolean changed;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens1_list);
        initTitleBar(getString(R.string.service_sort_title), null);
        selectedId = getIntent().getStringExtra("i1");
        // The loaded order is the starting order the user edits; the swaps below change only this
        // list until finish().
        accounts = PublicAccountDAL.getInstance().listEnabledByState("1");
        adapter = new SortAdapter();
        ((ListView) findViewById(R.id.lv_list)).setAdapter(adapter);
    }

    @Override
    public void finish() {
        // Saving here covers any exit that goes through finish(). The whole list is handed over in
        // its on-screen order.
        if (changed) {
            PublicAccountDAL.getInstance().batchUpdateOrder(accounts);
            Intent data = new Intent();
            data.putExtra("i1", true);
            setResult(200, data);
        }
        super.finish();
    }

    private class SortAdapter extends BaseAdapter {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.screens1_list_item, parent, false);
            }
            PublicAccountModel model = accounts.get(position);
            ((TextView) convertView.findViewById(R.id.tv_item_title)).setText(model.getaccount_name());
            ((TextView) convertView.findViewById(R.id.tv_item_content)).setText(model.getaccount_intro());
            ImageLoader.displayImage(model.getaccount_headICO(), R.drawable.public_account_test_ico,
                    (ImageView) convertView.findViewById(R.id.iv_item_icon));
            // Highlights the row whose account ID equals "i1"; a null ID or no match gives a white
            // row.
            convertView.findViewById(R.id.ll_item_row).setBackgroundResource(
                    model.getaccount_accountid() != null && model.getaccount_accountid().equals(selectedId) ? R.color.phone_contact_bg : R.color.white);
            Button up = (Button) convertView.findViewById(R.id.bt_item_action);
            // The first row has no up button, since swapping with position - 1 would be out of
            // range.
            up.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
            up.setText(R.string.service_sort_up);
            up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For example, tapping up on position 2 of [A, B, C] gives [A, C, B].
                    // Redrawing rebinds every row, so each listener captures its new position.
                    Collections.swap(accounts, position, position - 1);
                    changed = true;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
