/*
 * Lists supply and demand postings from SupplyDemandModel entries, drawing type 1 as a supply row
 * and type 2 as a demand row, each with its own layout and holder. The model's type field serves
 * directly as the view type. ListView therefore only hands back a recycled row of the same type,
 * which is why each branch can cast the tag to its own holder. Both branches show posting time
 * relative to now and look up an area name through AreaDal, falling back to "全国".
 */
package com.dorravex.OAConnect.Adapter.server;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Manager.chatroom.AreaDal;
import com.dorravex.OAConnect.Model.server.SupplyDemandModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.DateUtil2;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.List;

public class SupplyDemandAdapter extends  BaseAdapter {
	List<SupplyDemandModel> itemList = null;
	LayoutInflater inflater = null;
	Context context;
	
	public SupplyDemandAdapter(Context context, List<SupplyDemandModel> itemList) {
		this.context = context;
		this.itemList = itemList;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setItemList(List<SupplyDemandModel> itemList) {
		this.itemList = itemList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 返回布局类型的数量
    @Override 
    public int getViewTypeCount() { 
        // Three types cover the values 0 to 2 from the model's type field. ListView requires
        // getItemViewType to stay in that range.
        return 3; 
    }
    
    @Override
    public int getItemViewType(int position) {
    	// 1 selects the supply layout and 2 the demand layout in getView.
    	return itemList.get(position).type;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SupplyDemandModel model = itemList.get(position);
		
		if (getItemViewType(position) == 1) {
			SupplyViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.supply_item_layout,null);
				holder = new SupplyViewHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.user_icon);
				holder.titleView = (TextView) convertView.findViewById(R.id.txtTitle);
				holder.contentView = (TextView) convertView.findViewById(R.id.content_textview3);
				holder.priceView = (TextView) convertView.findViewById(R.id.content_textview1);
				holder.areaView = (TextView) convertView.findViewById(R.id.content_textview2);
				holder.timeView = (TextView) convertView.findViewById(R.id.txtTime);
				holder.statusView = (TextView) convertView.findViewById(R.id.text_status);
				
				convertView.setTag(holder);
			} else {
				holder = (SupplyViewHolder) convertView.getTag();
			}
			
			holder.titleView.setText(model.title);
			// The price line joins only the parts that are present. With unitPrice 15 and total
			// 200 it reads "单价: 15", two tabs, then "数量:  200". With only total it is just the
			// quantity part, and with neither it is empty.
			String strContent = "";
			if (!TextUtils.isEmpty(model.unitPrice)) {
				strContent += "单价: " + model.unitPrice;
			}
			if (!TextUtils.isEmpty(model.total)) {
				if (strContent.length() > 0) strContent += "\t\t";
				strContent += "数量:  " + model.total;
			}
			holder.priceView.setText(strContent);
			holder.contentView.setText(model.content);
			// datetime holds a millisecond timestamp as text, formatted relative to
			// System.currentTimeMillis. When it is empty the view is made INVISIBLE, so it keeps
			// its space in the row.
			if (!TextUtils.isEmpty(model.datetime)) {
				holder.timeView.setVisibility(View.VISIBLE);
				holder.timeView.setText(DateUtil2.formatElapsedTime(Long.parseLong(model.datetime), System.currentTimeMillis()));
			} else {
				holder.timeView.setVisibility(View.INVISIBLE);
			}
			// A new AreaDal is created on each bind to turn the item's area value into a name. An
			// empty result shows "全国" after the same label.
			String areaName = AreaDal.create(context).getAreaName(itemList.get(position).area);
			if (!TextUtils.isEmpty(areaName)) {
				holder.areaView.setText("供货地区:  " + areaName);
			} else {
				holder.areaView.setText("供货地区:  全国");
			}
			// With no image URL the default drawable is set explicitly, so a recycled row does not
			// keep the previous picture. Loading uses a 56dp square with no placeholder.
			if (!TextUtils.isEmpty(model.image)) {
				ImageLoader.loadImageWithoutPlaceholder(model.image, CommonUtils.dipToPx(context, 56.0F), CommonUtils.dipToPx(context, 56.0F), holder.iconView);
			} else {
				holder.iconView.setImageResource(R.drawable.image_defalut);				
			}
			
			// An empty status hides the label with GONE, which collapses its space.
			if (!TextUtils.isEmpty(model.status_text)) {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(model.status_text);
			} else {
				holder.statusView.setVisibility(View.GONE);
			}
		} else if (getItemViewType(position) == 2) {
			DemandViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.demand_item_layout, null);
				holder = new DemandViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.txtTitle);
				
				holder.addressView = (TextView) convertView.findViewById(R.id.addre_textView);
				holder.quantityView = (TextView) convertView.findViewById(R.id.content_textview1);
				holder.contentView = (TextView) convertView.findViewById(R.id.content_textview2);
				holder.timeView = (TextView) convertView.findViewById(R.id.timer_textView);
				
				convertView.setTag(holder);
			} else {
				holder = (DemandViewHolder) convertView.getTag();
			}
			
			holder.titleView.setText(model.title);
			// Demand rows hide the quantity line completely when total is empty. Supply rows
			// instead show an empty price string.
			if (TextUtils.isEmpty(model.total)) {
				holder.quantityView.setVisibility(View.GONE);
			} else {
				holder.quantityView.setVisibility(View.VISIBLE);
				holder.quantityView.setText("数量:  " + model.total);
			}
			holder.contentView.setText(model.content);
			if (!TextUtils.isEmpty(model.datetime)) {
				holder.timeView.setVisibility(View.VISIBLE);
				holder.timeView.setText(DateUtil2.formatElapsedTime(Long.parseLong(model.datetime), System.currentTimeMillis()));
			} else {
				holder.timeView.setVisibility(View.INVISIBLE);
			}
			// Demand rows show the bare area name without the supply row's label prefix.
			String areaName = AreaDal.create(context).getAreaName(itemList.get(position).area);
			if (!TextUtils.isEmpty(areaName)) {
				holder.addressView.setText(areaName);
			} else {
				holder.addressView.setText("全国");
			}
		}
		return convertView;
	}
	
	/**
	 * Holders for the two layouts. Each is attached only to rows of its own type, which the tag
	 * casts in getView depend on.
	 */
	class SupplyViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView contentView;
		TextView areaView;
		TextView priceView;
		TextView timeView;
		TextView statusView;
	}
	
	class DemandViewHolder {
		TextView titleView;
		TextView addressView;
		TextView quantityView;
		TextView timeView;
		TextView contentView;
	}
	
}
