/*
 * Renders a popup list of title rows from maps that hold a "title" entry, and marks the selected
 * row with a visible left marker and a light gray background. columnMode, fixed at construction,
 * centers the row content when it is 1 and leaves default gravity otherwise. setSelectedPosition
 * only records the index, so the caller must trigger a redraw for it to show; setItems notifies on
 * its own.
 */
package com.dorravex.OAConnect.Adapter.server;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;

import java.util.List;
import java.util.Map;

public class PopupAdapter extends BaseAdapter {

	private List<Map<String, Object>> items;
	LayoutInflater inflater;
	/**
	 * -1 means nothing is selected. Any negative value matches no row.
	 */
	int selectedPosition = -1;
	// 1居中；其他为默认对齐
 	int columnMode = 1;
	public PopupAdapter(Context context, List<Map<String, Object>> list, int columnMode) {
		this.items = list;
		this.columnMode = columnMode;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItems(List<Map<String, Object>> list) {
		this.items = list;
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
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
		PopupViewHolder vh;
		if (convertView == null) {
			vh = new PopupViewHolder();
			convertView = inflater.inflate(R.layout.zntserver_znt_list_item_popup_item, null);
			vh.titleView = (TextView) convertView.findViewById(R.id.zntserver_popup_item_title_textView);
			vh.leftView = (TextView) convertView.findViewById(R.id.zntserver_popup_item_left_textView);
			vh.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(vh);
		} else {
			vh = (PopupViewHolder) convertView.getTag();
		}

		if (columnMode == 1) {
			vh.layout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		} else {
			vh.layout.setGravity(Gravity.NO_GRAVITY);
		}
		Map<String, Object> mapObj = items.get(position);
		
		// The "title" value goes through toString and trim, so any object type displays as long as
		// the key is present.
		vh.titleView.setText(mapObj.get("title").toString().trim());
		// Both branches set visibility and background, so a recycled row never keeps the selected
		// look of another position.
		if (selectedPosition >= 0 && selectedPosition == position) {
			vh.leftView.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(Color.parseColor("#f1f1f1"));
		} else {
			vh.leftView.setVisibility(View.GONE);
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		
		return convertView;
	}
	
	class PopupViewHolder {
		TextView titleView;
		LinearLayout layout;
		TextView leftView;
	}
}
