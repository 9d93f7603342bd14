/*
 * Binds a list of BlacklistModel entries to rows that show a nickname and an avatar. getView
 * inflates each row once, caches its child views in a ViewHolder stored as the row's tag, and
 * refills that holder for every position it is reused for. Avatars are requested through
 * ImageLoader at a fixed 45 dp square.
 */
package com.dorravex.OAConnect.Adapter.blacklist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.BlacklistModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.List;

/**
 * 黑名单列表适配器
 */
public class BlacklistAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up once the
	 * list view is notified.
	 */
	private List<BlacklistModel> blacklist;
	private Context context;
	private LayoutInflater inflater;

	public BlacklistAdapter(Context ctx, List<BlacklistModel> listdata) {
		this.inflater = LayoutInflater.from(ctx);
		this.context = ctx;
		this.blacklist = listdata;
	}

	@Override
	public int getCount() {
		return this.blacklist.size();
	}

	@Override
	public Object getItem(int position) {
		return this.blacklist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.contacts_link_man_list_item2, null);
			try {
				holder.tagView = (TextView) convertView.findViewById(R.id.contacts_list_item_second_tag);
				holder.titleView = (TextView) convertView.findViewById(R.id.contacts_list_itemtitle);
				holder.userTypeView = (ImageView) convertView.findViewById(R.id.constant_usertype_imageView);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.contacts_list_itemico);
				convertView.setTag(holder);
			} catch (Exception ext) {
				ext.printStackTrace();
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are filled only when the list has entries; getCount returns zero in that case
		// anyway.
		if (!blacklist.isEmpty()) {
			final BlacklistModel contactModel = blacklist.get(position);

			holder.titleView.setText(contactModel.getBlacklist_nickName());

			// TextUtils.isEmpty is true for both null and "", so either case takes the else branch
			// and still goes through loadAvatar.
			if (!TextUtils.isEmpty(contactModel.getBlacklist_headico())) {
				loadAvatar(contactModel.getBlacklist_headico(), holder.avatarView);
			} else {
				loadAvatar("test", holder.avatarView);
			}
		}
		return convertView;
	}

	/**
	 * 缓存每一项 view
	 */
	class ViewHolder {
		TextView tagView;
		TextView titleView;
		ImageView userTypeView;
		ImageView avatarView;
	}

	/**
	 * 加载头像
	 */
	private void loadAvatar(String imgUrl, ImageView RIV) {
		// The same converted value is passed for width and height, so the image is always
		// requested as a square of 45 dp.
		ImageLoader.loadSizedImage(imgUrl, R.drawable.contacts_user_default, CommonUtils.dipToPx(context, 45.0F), CommonUtils.dipToPx(context, 45.0F), RIV);
	}

}
