/*
 * Fills list rows for service providers or shops from ZntServerListItem entries, showing avatar,
 * name, description, area, a time or distance text, and a rating. setData replaces the list and
 * sets both the keyword highlighted in descriptions and the isShop flag. That flag switches the
 * right-hand text between distance and relative date, and picks the default icon. It applies to
 * the whole list, so one call shows either shops or other entries.
 */
package com.dorravex.OAConnect.Adapter.server;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.chatroom.AreaDal;
import com.dorravex.OAConnect.Model.server.ZntServerListItem;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.DateUtil2;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.view.ColoredRatingBar;

import java.util.List;

public class ZntServerListAdapter extends BaseAdapter {
	List<ZntServerListItem> items;
	LayoutInflater inflater;
	Context context;
	private String matchKeyword = "";
	private boolean isShop = false;
	/**
	 * Recomputed from isShop at the start of each bind. It then serves as both the loader
	 * placeholder and the fallback image.
	 */
	private int defaultIconRes;
	
	public ZntServerListAdapter(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(List<ZntServerListItem> list, String matchKeyword, boolean isShop) {
		this.items = list;
		this.matchKeyword = matchKeyword;
		this.isShop = isShop;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ZntServerListViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.zntserver_znt_list_item, null);
			vh = new ZntServerListViewHolder();
			vh.headImage = (ImageView) convertView.findViewById(R.id.head_imageView);
			vh.nickNameView = (TextView) convertView.findViewById(R.id.title_textView);
			vh.addressView = (TextView) convertView.findViewById(R.id.addre_textView);
			vh.descView = (TextView) convertView.findViewById(R.id.content_textView);
			vh.timeView = (TextView) convertView.findViewById(R.id.timer_textView);
			vh.scoreBar = (ColoredRatingBar) convertView.findViewById(R.id.score_bar);
			convertView.setTag(vh);
		} else {
			vh = (ZntServerListViewHolder) convertView.getTag();
		}
		
		// Reapplied on every bind, so the address stays on one line with an ellipsis at its end.
		vh.addressView.setSingleLine();
		vh.addressView.setEllipsize(TextUtils.TruncateAt.valueOf("END")); // 末尾显示省略号
		// Shops show the item's distance text unchanged. Other entries show datetime, a
		// millisecond timestamp string, relative to now, or nothing when it is empty.
		if (isShop) {  // 店铺：显示距离
			defaultIconRes = R.drawable.shop_default_icon;
			vh.timeView.setText(items.get(position).distance);
		} else {
			defaultIconRes = R.drawable.contacts_user_default;
			if (!TextUtils.isEmpty(items.get(position).datetime)) {
				vh.timeView.setText(DateUtil2.formatRelativeDate(Long.parseLong(items.get(position).datetime), System.currentTimeMillis()));
			} else {
				vh.timeView.setText("");
			}
		}
		
		// An empty headIcon sets the default drawable directly without calling the loader.
		// Otherwise the image loads into a 60dp square with the same drawable as placeholder.
		if (!TextUtils.isEmpty(items.get(position).headIcon)) {
			ImageLoader.loadImage(items.get(position).headIcon, defaultIconRes, CommonUtils.dipToPx(context, 60.0F), CommonUtils.dipToPx(context, 60.0F), vh.headImage);
		} else {
			vh.headImage.setImageResource(defaultIconRes);
		}
		vh.nickNameView.setText(items.get(position).nickName);
		// The output of StringUtil.highlightKeyword is parsed as HTML only when a keyword is set.
		// Without one, the description is shown as plain text.
		if (!TextUtils.isEmpty(matchKeyword)) {
			vh.descView.setText(Html.fromHtml(StringUtil.highlightKeyword(items.get(position).desc, matchKeyword)));
		} else {
			vh.descView.setText(items.get(position).desc);
		}
		String areaName = AreaDal.create(context).getAreaName(items.get(position).area);
		if (!TextUtils.isEmpty(areaName)) {
			// Names longer than 10 characters are cut to their first 8 plus "...". A 12-character
			// name shows 8 characters and the dots, while a name of exactly 10 stays whole.
			if (areaName.length() > 10) {
				areaName = areaName.substring(0, 8) + "...";
			}
			vh.addressView.setText(areaName);
		} else {
			vh.addressView.setText("全国");
		}
		// score is passed straight to the rating bar, which draws it as filled stars.
		vh.scoreBar.setRating(items.get(position).score);
		return convertView;
	}
	class ZntServerListViewHolder {
		ImageView headImage;
		TextView nickNameView;
		TextView addressView;
		TextView descView;
		TextView timeView;
		ColoredRatingBar scoreBar;
	}
}
