/*
 * Lists contacts for group-chat member selection, mixing section header rows with selectable
 * contact rows; a row is a header when its map is also in splitUsers. Check states live in a
 * static map from position to Boolean. setSelectedJids rebuilds that map from a jid string, and
 * getCheckedStates reads it. A contact whose jid is in the chat room's jid string gets a fixed
 * marker image instead of a usable checkbox; other contacts get a live checkbox whose state comes
 * from the map. getView inflates a fresh row on every call, with no recycling.
 */
package com.dorravex.OAConnect.Adapter.chatgroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSelectAdapter extends BaseAdapter {
	public List<Boolean> selected;
	/**
	 * Static, so all instances share it; each constructor call or setSelectedJids replaces it, and
	 * a newer adapter overwrites an older one's states.
	 */
	public static HashMap<Integer, Boolean> checkedStates;
	int selectedCount = 0;
	private List<Map<String, String>> users;
	private List<Map<String, String>> splitUsers;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Membership is a substring test with contains, so a jid found anywhere in this string counts;
	 * for example, "b@x" is found in "a@x,b@x".
	 */
	private String chatRoomJids;
	private String selectedJids;

	public ContactSelectAdapter(Context context,
			List<Map<String, String>> listdata,
			List<Map<String, String>> splitdata, String ChatRoom_toJIDList) {
		this.inflater = LayoutInflater.from(context);
		this.users = listdata;
		this.splitUsers = splitdata;
		this.context = context;
		this.chatRoomJids = ChatRoom_toJIDList;
		initUnchecked();
	}

	private void initUnchecked() {
		checkedStates = new HashMap<Integer, Boolean>();
		// Every key from 0 to users.size()-1 is set to false, header positions included, so every
		// position has an entry for unboxing in getView.
		for (int i = 0; i < users.size(); i++) {
			checkedStates.put(i, false);
		}
	}

	/**
	 * Marks checked only the positions whose jid is in the selection.
	 */
	private void initChecked() {
		checkedStates = new HashMap<Integer, Boolean>();
		for (int i = 0; i < users.size(); i++) {
			String jid = users.get(i).get("contacts_jid");
			// selectedJids is already set by setSelectedJids before this runs; isNotNull skips
			// contacts with no jid.
			checkedStates.put(i, StringUtil.isNotNull(jid) && selectedJids.contains(jid));
		}
	}

	/**
	 * An empty string unchecks every row, and a non-empty string checks the rows it selects. The view is
	 * not refreshed here; the caller must notify.
	 */
	public void setSelectedJids(String ChatRoom_toJIDList) {
		this.selectedJids = ChatRoom_toJIDList;
		if (ChatRoom_toJIDList.equals("")) {
			initUnchecked();
		} else {
			initChecked();
		}
	}

	@Override
	public int getCount() {
		return this.users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = null;
		// List.contains compares maps with equals, so any contact map with the same content as a
		// header map is also drawn as a header.
		if (splitUsers.contains(users.get(position))) {
			view = inflater.inflate(R.layout.chatgroup_link_man_list_item_tag, null);
			try {
				String contacts_userName = users.get(position).get("contacts_userName");
				TextView contacts_list_itemTitle_textview = null;
				contacts_list_itemTitle_textview =  (TextView) view
						.findViewById(R.id.contacts_itemtag_title);
				contacts_list_itemTitle_textview.setText(contacts_userName);
			} catch(Exception ext) {
				ext.printStackTrace();
			}
		} else {
			view = inflater.inflate(R.layout.groupchat_contacts_link_man_list, null);
			try {
				final  int position2 = position;
				// Unboxing needs an entry for this position; the map covers positions 0 to
				// users.size()-1 as of its last rebuild.
				final boolean bolIsSelected = getCheckedStates().get(position2);
				String contacts_userName = users.get(position).get("contacts_userName");
				CheckBox cb_select_man = null;
				cb_select_man =  (CheckBox) view.findViewById(R.id.cb_select_man);
				ImageView cheboxselectimageview = (ImageView) view
						.findViewById(R.id.cb_select_imageView);
				TextView itemTitle_textview =  (TextView) view
						.findViewById(R.id.contacts_list_itemtitle);
				itemTitle_textview.setText(contacts_userName);
				TextView itemCode_textview =  (TextView) view
						.findViewById(R.id.contacts_list_itemcode);
				itemCode_textview.setText(users.get(position).get("contacts_jid"));
				String jid = users.get(position).get("contacts_jid");
				// There are four cases. In the room and selected gives the marker. Selected only
				// gives a live checkbox. In the room only gives the marker. Neither gives a live
				// checkbox.
				if ((chatRoomJids != null && chatRoomJids.contains(jid)) || (selectedJids != null && selectedJids.contains(jid))) {
					if (StringUtil.isNotNull(selectedJids) && selectedJids.contains(jid)) {
						if (StringUtil.isNotNull(chatRoomJids) && chatRoomJids.contains(jid)) {
							cb_select_man.setChecked(true);
							cb_select_man.setEnabled(false);
							cb_select_man.setVisibility(View.GONE);
							cheboxselectimageview.setVisibility(View.VISIBLE);
							cb_select_man.setChecked(getCheckedStates().get(
									position));
						} else {
							cb_select_man.setChecked(bolIsSelected);
							cb_select_man.setEnabled(true);
							cb_select_man.setVisibility(View.VISIBLE);
							cheboxselectimageview.setVisibility(View.GONE);
						}
					} else {
						cb_select_man.setChecked(true);
						cb_select_man.setEnabled(false);
						cb_select_man.setVisibility(View.GONE);
						cheboxselectimageview.setVisibility(View.VISIBLE);
						cb_select_man.setChecked(bolIsSelected);
					}
				} else {
					cb_select_man.setVisibility(View.VISIBLE);
					cheboxselectimageview.setVisibility(View.GONE);
					cb_select_man.setEnabled(true);
					cb_select_man.setChecked(bolIsSelected);
				}
				String headico = users.get(position).get("contacts_headico");
				ImageView item_icon = (ImageView) view
						.findViewById(R.id.contacts_list_itemico);
				// An empty URL is passed to the loader as the string "null".
				loadAvatar(headico, item_icon);
			} catch(Exception ext) {
				ext.printStackTrace();
			}
		}
		return view;

	}

	private void loadAvatar(String imgUrl, ImageView RIV) {
		if (imgUrl.equals("")) {
			imgUrl = "null";
		}
		// Avatars are requested as a 40 dp square, the same converted value for width and height.
		ImageLoader.loadSizedImage(imgUrl, R.drawable.contacts_user_default, CommonUtils.dipToPx(context, 40.0F),
				CommonUtils.dipToPx(context, 40.0F), RIV);
	}

	public static HashMap<Integer, Boolean> getCheckedStates() {
		return checkedStates;
	}

}
