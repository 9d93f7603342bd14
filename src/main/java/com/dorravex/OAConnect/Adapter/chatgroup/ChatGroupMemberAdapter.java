/*
 * Adapts a list of member maps, keyed by user_name, user_jid and user_ico, to group-chat member
 * cells that each show an avatar, a name, a jid and a delete badge. setEditable and setAddButton
 * change shared display flags and refresh the view. When the add button is on, getCount adds one
 * trailing slot, and getView draws that slot with addUserIcon. Tapping a delete badge calls
 * removeUser, which either passes the member to an OnMemberNameClickListener or removes it
 * locally. Tapping an avatar reports the member's jid to an OnMemberHeadClickListener. newRow
 * builds rows into the shared holder field, which getView then tags onto each row.
 */
package com.dorravex.OAConnect.Adapter.chatgroup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Adapter.ListBaseAdapter;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatGroupMemberAdapter extends ListBaseAdapter<Map<String, String>> {
	/**
	 * The row whose jid equals fromJid never shows the delete badge.
	 */
	String fromJid;
	String roomId;
	/**
	 * Set only by the five-argument constructor; otherwise it stays null.
	 */
	String createGroupJid;
	private boolean showDelete;
	private boolean showAddUser;
	private int addUserIcon;
	private boolean showDeleteUser;
	private int deleteUserIcon;
	/**
	 * Scratch holder shared across calls: newRow writes it and getView reads it right after. Both
	 * steps must run together on the same thread in that order.
	 */
	ViewHolder holder;
	/**
	 * Sized once from the list given to the constructor and not resized later; keepHolder checks
	 * the bounds before it writes.
	 */
	ViewHolder[] holders;

	public ChatGroupMemberAdapter(Context ctx, List<Map<String, String>> listdata,
			String fromJID, String RoomID) {
		super(ctx, listdata);
		this.fromJid = fromJID;
		this.roomId = RoomID;
		// listdata must not be null here, since its size is read.
		holders = new ViewHolder[listdata.size()];
	}

	public ChatGroupMemberAdapter(Context ctx, List<Map<String, String>> listdata,
			String fromJID, String CreateGroupJID, String RoomID) {
		this(ctx, listdata, fromJID, RoomID);
		this.createGroupJid = CreateGroupJID;
	}

	/**
	 * 将用户列表保证群建立者在第1个
	 */
	private List<Map<String, String>> sortUsers(
			List<Map<String, String>> listdata, String CreateJID) {
		// First pass collects the creator's entries and the second collects everyone else with a
		// non-empty jid. For example, [A, C, B] with creator C gives [C, A, B]. The casts require
		// each entry to be a HashMap.
		List<Map<String, String>> sort_list = new ArrayList<Map<String, String>>();
		HashMap<String, String> map1 = null;
		for (int i = 0; i < listdata.size(); i++) {
			map1 = (HashMap<String, String>) listdata.get(i);
			if (map1 != null && map1.get("user_jid").equals(CreateJID)) {
				sort_list.add(map1);
			}
		}
		for (int i = 0; i < listdata.size(); i++) {
			map1 = (HashMap<String, String>) listdata.get(i);
			if (map1 != null && !TextUtils.isEmpty(map1.get("user_jid"))
					&& !map1.get("user_jid").equals(CreateJID)) {
				sort_list.add(map1);
			}
		}
		return sort_list;
	}

	public List<Map<String, String>> getItems() {
		// Returns the live list, not a copy; callers who change it must notify the adapter.
		return list;
	}

	public void setOnMemberNameClickListener(OnMemberNameClickListener listener) {
		// This listener is the one removeUser hands members to, which is why it is stored as
		// deleteListener.
		this.deleteListener = listener;
	}

	public void setOnMemberHeadClickListener(OnMemberHeadClickListener listener) {
		this.userClickListener = listener;
	}

	// 在list中显示或者不显示删除icon
	public void setEditable(boolean isShowDelete) {
		showDelete = isShowDelete;
		this.notifyDataSetChanged();
	}

	// 是否显示加入用户icon
	public void setAddButton(boolean isShowAddUser, int AddUser_ICO) {
		showAddUser = isShowAddUser;
		addUserIcon = AddUser_ICO;
		this.notifyDataSetChanged();
	}

	/**
	 * The extra slot has index list.size(). getView builds it in its else branch, since that
	 * index has no map in list.
	 */
	@Override
	public int getCount() {
		if (showAddUser) {
			return list.size() + 1;
		}
		return list.size();
	}

	private OnMemberHeadClickListener userClickListener;

	public interface OnMemberHeadClickListener {
		void onMemberHeadClick(String fromJid);
	}

	public List<Map<String, String>> getUserItems() {
		return this.list;
	}

	public interface OnMemberNameClickListener {
		void onMemberNameClick(String fromJid, String userName);
	}

	private OnMemberNameClickListener deleteListener;

	/**
	 * Entries named "adduser" are never removed. With an OnMemberNameClickListener, removal is left to the
	 * listener and the list is not touched here; without one, the entry is removed locally.
	 * Exceptions are swallowed, and the given location is always returned.
	 */
	public int removeUser(int location) {
		// For example, tapping location 2 with a listener set passes that entry's jid and name to
		// onMemberNameClick and leaves the list unchanged.
		try {
			String s = list.get(location).get("user_name");
			String user_jid = list.get(location).get("user_jid");
			// A null user_name throws here and is caught below, so such an entry is left in place.
			if (!list.get(location).get("user_name").equals("adduser")) {
				AppLog.info("chatRoomListAdapter:1");
				if (deleteListener != null) {
					deleteListener.onMemberNameClick(user_jid, s);
					AppLog.info("chatRoomListAdapter:2");
				} else {
					list.remove(location);
					holders[location] = null;
				}
				// The refresh runs on both paths, including when the listener is left to do the
				// removal.
				notifyDataSetChanged();
			}
		} catch(Exception ext) {
			ext.printStackTrace();
		}
		return location;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final int iposition = position;
			// Positions at or past list.size() fall to the add-slot branch below.
			if (list != null && iposition < list.size()) {
				String user_name = list.get(position).get("user_name");
				final String user_jid = list.get(position).get("user_jid");
				String user_ico = list.get(position).get("user_ico");
				if (convertView == null) {
					// holder.position is only recorded when the holder is created, so it stays at
					// the first position this view showed.
					convertView = newRow(iposition);
					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// The adduser check also requires showAddUser; when the add button is off, such an
				// entry falls through to the later branches.
				if (user_name != null && showAddUser
						&& user_name.equals("adduser")) {
					holder.avatarView.setBackgroundResource(addUserIcon);
					holder.avatarView.setImageResource(addUserIcon);
					// Clears any avatar listener left on a recycled row, so the add entry does not
					// report a member jid.
					holder.avatarView.setOnClickListener(null);
					holder.avatarView.setClickable(false);
				} else if (showDeleteUser && user_name.equals("deleteuser")) {
					holder.avatarView.setBackgroundResource(deleteUserIcon);
					holder.avatarView.setImageResource(deleteUserIcon);
				} else {
					if (holder != null && user_name != null) {
						holder.usernameView.setText(user_name);
					}
					if (holder != null && user_jid != null) {
						holder.userJidView.setText(user_jid);
					}
					// Your own jid never shows the badge. For example, with fromJid "a@x", the row
					// for "a@x" stays GONE even in edit mode.
					if (holder != null && !user_jid.equals(fromJid)) {
						holder.deleteView.setVisibility(showDelete ? View.VISIBLE
								: View.GONE);
					} else {
						if (holder != null) {
							holder.deleteView.setVisibility(View.GONE);
						}
					}
					if (holder != null && holder.avatarView != null) {
						// loadAvatar also attaches the avatar tap listener for this jid.
						loadAvatar(user_ico, holder.avatarView, user_jid);
					}
				}
				if (holder != null && holder.deleteView != null) {
					// Each listed row's badge gets a fresh listener bound to this position,
					// replacing the one from the row's earlier use.
					holder.deleteView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeUser(position);
						}
					});
				}
				keepHolder(iposition);
			} else {
				// The add slot ignores convertView and always builds a fresh row, so no recycled
				// member text shows in it; only the avatar image is set.
				convertView = newRow(iposition);
				convertView.setTag(holder);
				holder.avatarView.setImageResource(addUserIcon);
				keepHolder(iposition);
			}
		} catch(Exception ext) {
			ext.printStackTrace();
		}
		return convertView;
	}

	private View newRow(int position) {
		holder = new ViewHolder();
		// newRow clears the name and jid text so a new row starts blank before getView fills it.
		View row = View.inflate(context, R.layout.chat_group_msg_send_item, null);
		holder.deleteView = (ImageView) row.findViewById(R.id.delete_imageView);
		holder.usernameView = (TextView) row.findViewById(R.id.username_textView);
		holder.userJidView = (TextView) row.findViewById(R.id.userjid_textView);
		holder.avatarView = (ImageView) row.findViewById(R.id.userico_imageView);
		holder.usernameView.setText("");
		holder.userJidView.setText("");
		holder.position = position;
		return row;
	}

	private void keepHolder(int position) {
		try {
			// Writes only when the index is in bounds and that slot already holds a holder.
			if (holders != null && holders.length > position && holder != null
					&& holders[position] != null) {
				holders[position] = holder;
			}
		} catch(Exception ext) {
			ext.printStackTrace();
		}
	}

	private void loadAvatar(String imgUrl, ImageView RIV, final String user_jid) {
		// An empty URL is passed to the loader as the string "null" rather than "".
		if (imgUrl.equals("")) {
			imgUrl = "null";
		}
		// Avatars are requested as a 50 dp square, the same converted value for width and height.
		ImageLoader.loadSizedImage(imgUrl, R.drawable.contacts_user_default, CommonUtils.dipToPx(context, 50.0F),
				CommonUtils.dipToPx(context, 50.0F), RIV);
		// Tapping an avatar reports that member's jid to the OnMemberHeadClickListener, if one is set.
		RIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userClickListener != null) {
					userClickListener.onMemberHeadClick(user_jid);
				}
			}
		});
	}

	/**
	 * 缓存每一项 view
	 */
	private class ViewHolder {
		ImageView deleteView;
		TextView usernameView;
		TextView userJidView;
		ImageView avatarView;
		int position;
	}
}
