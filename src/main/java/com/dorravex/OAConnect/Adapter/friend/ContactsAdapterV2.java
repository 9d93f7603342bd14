/*
 * Shows contacts as rows with an avatar, a name in which the search keyword is coloured, and a
 * section letter that appears only on the first row of each letter group. setData stores the
 * keyword and replaces the list. getView compares each row's letter with the previous row's, so
 * the list must already be sorted by that letter for each header to appear once.
 */
package com.dorravex.OAConnect.Adapter.friend;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.ContactListAdapter;
import com.dorravex.OAConnect.Adapter.ListBaseAdapter;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录好友列表（带字母分组，关键字高亮）
 */
public class ContactsAdapterV2 extends ListBaseAdapter<Contacts_Model> {
    /**
     * Never null: setData turns null into an empty string, which turns highlighting off.
     */
    private String keyword = "";

    public ContactsAdapterV2(Context context) {
        super(context, new ArrayList<Contacts_Model>());
    }

    public void setData(List<Contacts_Model> list, String keyword) {
        this.keyword = keyword == null ? "" : keyword;
        replaceList(list, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflate(convertView, R.layout.contact_row_item);
        TextView letter = (TextView) convertView.findViewById(R.id.contact_row_letter);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.contact_row_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.contact_row_name);
        Contacts_Model model = list.get(position);

        String current = ContactListAdapter.getLetter(model.getFullSpell());
        // Example: rows with letters A, A, B show headers on rows 0 and 2 only.
        boolean showLetter = position == 0 || !current.equals(ContactListAdapter.getLetter(list.get(position - 1).getFullSpell()));
        letter.setText(current);
        letter.setVisibility(showLetter ? View.VISIBLE : View.GONE);

        String showName = model.getContacts_showName() == null ? "" : model.getContacts_showName();
        // The match is case-insensitive and covers only the first occurrence. Searching li in Lily
        // finds index 0, so the span colours the first two characters.
        int start = TextUtils.isEmpty(keyword) ? -1 : showName.toLowerCase().indexOf(keyword.toLowerCase());
        if (start >= 0) {
            SpannableString span = new SpannableString(showName);
            span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.vx_theme)), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            name.setText(span);
        } else {
            name.setText(showName);
        }
        showImage(avatar, model.getHeadIcon(), R.drawable.contacts_user_default);
        return convertView;
    }
}
