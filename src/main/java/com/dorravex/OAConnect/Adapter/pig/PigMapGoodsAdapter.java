/*
 * Feeds a list widget with one row per PigMapJingJiaGoodsInfo entry, showing its image, name,
 * weight, an optional badge, maker and area names, and two optional counters. The list is given at
 * construction and can be swapped through setGoodsList, which triggers a redraw. getView inflates
 * a row or reuses a recycled one, keeps its child views in a GoodsViewHolder stored as the row's
 * tag, and then fills them from the entry at that position. Item ids are just positions.
 */
package com.dorravex.OAConnect.Adapter.pig;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.pig.PigMapJingJiaGoodsInfo;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.CommonUtils;
import com.dorravex.OAConnect.Util.image.ImageLoader;

import java.util.List;

public class PigMapGoodsAdapter extends BaseAdapter{
	Context context;
	List<PigMapJingJiaGoodsInfo> goodsList;
	
	public PigMapGoodsAdapter(Context context, List<PigMapJingJiaGoodsInfo> list) {
		super();
		this.context = context;
		this.goodsList = list;
	}
	
	/**
	 * Keeps the passed list by reference, so later changes to it show on the next redraw. Then
	 * asks attached views to query count and rows again.
	 */
	public void setGoodsList(List<PigMapJingJiaGoodsInfo> goodsList) {
		this.goodsList = goodsList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GoodsViewHolder holder;
		PigMapJingJiaGoodsInfo goodsInfo = goodsList.get(position);
		// Only a newly inflated row runs the findViewById lookups. A recycled row already carries
		// its holder in its tag, so the lookups happen once per row view rather than on every
		// bind.
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.map_pig_jingjia_adapter_item, null);
			holder = new GoodsViewHolder();
			holder.goodsImage = (ImageView) convertView.findViewById(R.id.map_pig_jingjia_list_item_goods_img);
			holder.goodsName = (TextView) convertView.findViewById(R.id.map_pig_jingjia_list_item_goods_goodsName);
			holder.goodsNum1 = (TextView) convertView.findViewById(R.id.map_pig_jingjia_list_item_goodsNum01);
			holder.goodsNum2 = (TextView) convertView.findViewById(R.id.map_pig_jingjia_list_item_goodsNum02);
			holder.weight = (TextView) convertView.findViewById(R.id.map_pig_jingjia_list_item_weight);
			holder.authSignImage = (ImageView) convertView.findViewById(R.id.map_pig_jingjia_list_item_authSign);
			holder.manuName = (TextView) convertView.findViewById(R.id.map_pig_jingjia_list_item_goods_manuName);
			holder.areaName = (TextView) convertView.findViewById(R.id.map_pig_jingjia_list_item_goods_areaName);
			convertView.setTag(holder);
		}else {
			holder = (GoodsViewHolder) convertView.getTag();
		}
		holder.goodsName.setText(goodsInfo.goodsName);
		holder.weight.setText(goodsInfo.weight);
		// Visibility is reset to VISIBLE on every bind because a recycled row may have been hidden
		// by the GONE branch for an earlier item.
		holder.authSignImage.setVisibility(View.VISIBLE);
		AppLog.info(" adapter goodsInfo.authSign===" + goodsInfo.authSign);
		// "1" and "2" select two different badge drawables. Any other value hides the badge.
		if (goodsInfo.authSign.equals("1")) {
			holder.authSignImage.setImageResource(R.drawable.pig_map_jingjia_geren);
		}else if (goodsInfo.authSign.equals("2")) {
			holder.authSignImage.setImageResource(R.drawable.pig_map_jingjia_qiye);
		}else {
			holder.authSignImage.setVisibility(View.GONE);
		}
		holder.manuName.setText(goodsInfo.manuName);
		holder.areaName.setText(goodsInfo.areaName);
		
		// Loads the goods image into a 90dp square converted to pixels, with contacts_user_default
		// as the placeholder resource.
		ImageLoader.loadImage(goodsInfo.img, R.drawable.contacts_user_default, CommonUtils.dipToPx(context, 90.0F), CommonUtils.dipToPx(context, 90.0F), holder.goodsImage);
	
		// The counters show only when kvList has at least two entries. Each one is the entry's v
		// in red followed by its k, so v=12 and k=kg render as a red "12" then "kg". With fewer
		// entries both are cleared, so a recycled row does not keep an earlier item's values.
		if (goodsInfo.kvList != null && goodsInfo.kvList.size() > 1) {
			AppLog.info("kv-list-0-k:" + goodsInfo.kvList.get(0).k);
			AppLog.info("kv-list-1-k:" + goodsInfo.kvList.get(1).k);

			holder.goodsNum1.setText(Html.fromHtml("<font color='red'>"+ goodsInfo.kvList.get(0).v + "</font>" + goodsInfo.kvList.get(0).k));
			holder.goodsNum2.setText(Html.fromHtml("<font color='red'>"+ goodsInfo.kvList.get(1).v + "</font>" + goodsInfo.kvList.get(1).k));
		} else {
			holder.goodsNum1.setText("");
			holder.goodsNum2.setText("");
		}
		
		return convertView;
	}
	
	/**
	 * Holds the child views of one row so that getView can rebind it without repeated lookups.
	 */
	class GoodsViewHolder {
		ImageView goodsImage;
		TextView goodsName;
		TextView goodsNum1;
		TextView goodsNum2;
		TextView weight;
		ImageView authSignImage;
		TextView manuName;
		TextView areaName;
		
	}
}
