/*
 * Shows search results as rows with a title and an optional approximate amount, and highlights the
 * search keyword in red inside each title. Callers push data with setDataWithKeyword or setData;
 * both also set the unit suffix shown after the amount, and setData clears the keyword so titles
 * render plain. A tap on a row reports the title text it currently shows to the registered
 * ItemClickListener, if there is one.
 */
package com.dorravex.OAConnect.Adapter.pig;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.pig.PigSearchModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果适配器
 */
public class PigSearchAdapter extends BaseAdapter {
	private ItemClickListener itemClickListener;
	/**
	 * Unit suffix appended after the red remark. It is replaced by every data call.
	 */
	private String units = "";
	private String keyword;
	
	/**
	 * Receives the title text of a tapped row, read from the row's TextView rather than from the
	 * model.
	 */
	public interface ItemClickListener {
		void onItemClick(String title);
	}
	class SearchViewHolder {
		TextView nameView;
		TextView remarkView;
	}

	/**
	 * Set to an empty list by the constructor, so getCount returns 0 before any data arrives. Both
	 * setters replace it by reference.
	 */
	public List<PigSearchModel> results;
	private Context context;
	
	@Override
	public Object getItem(int i) {
		return getModel(i);
	}
	public PigSearchAdapter(Context context){
		this.context = context;
		this.results = new ArrayList<PigSearchModel>();
	}

	@Override
	public int getCount() {
		return this.results.size();
	}

	public PigSearchModel getModel(int position) {
		return this.results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setDataWithKeyword(List<PigSearchModel> datalist, String keyword,String units) {
		this.units = units;
		this.results = datalist;
		this.keyword = keyword;
		notifyDataSetChanged();
	}
	public void setData(List<PigSearchModel> datalist,String units) {
		this.units = units;
		this.results = datalist;
		this.keyword = "";
		notifyDataSetChanged();
	}
	public void setItemClickListener(ItemClickListener itemClick) {
		this.itemClickListener = itemClick;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SearchViewHolder vh;
		if (convertView == null) {
			vh = new SearchViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.map_pig_search_item_dailog, null);
			vh.nameView = (TextView) convertView.findViewById(R.id.map_pig_search_name);
			vh.remarkView = (TextView) convertView.findViewById(R.id.map_pig_search_remark);
			convertView.setTag(vh);
		} else {
			vh = (SearchViewHolder) convertView.getTag();
		}

		// String.replace wraps every exact, case-sensitive occurrence of the keyword in a red font
		// tag, and the result is parsed as HTML. For example, keyword "猪" on title "生猪" becomes
		// 生<font color="red">猪</font>.
		if (StringUtil.isNotEmpty((Object) keyword)) {
			vh.nameView.setText(Html.fromHtml(results.get(position).title.replace(keyword, "<font color=\"red\">" + keyword+"</font>")));
		} else {
			vh.nameView.setText(results.get(position).title);
		}
		// A non-blank remark renders as "约", then the remark in red, then units: remark 120 with
		// units "斤" shows 约120斤 with 120 in red. A blank remark clears the text so a recycled row
		// keeps no old value.
		if (!results.get(position).remark.trim().equals("")) {
			vh.remarkView.setText(Html.fromHtml("约<font color='#FF0000'>" + results.get(position).remark + "</font>" + units));
		} else {
			vh.remarkView.setText("");
		}
		
		// The listener is attached again on every bind and reads the TextView at click time.
		// Because toString on the parsed HTML drops the markup, the callback gets the plain title.
		final TextView tv = vh.nameView;
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					AppLog.info("textview---------itemClick-----------"+tv.getText().toString());
					itemClickListener.onItemClick(tv.getText().toString());
				}else {
					AppLog.info("convertView-textview---------itemClick---is null--------");
				}
			}
		});
		return convertView;
	}
	
}
