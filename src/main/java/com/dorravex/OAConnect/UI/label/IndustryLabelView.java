/*
 * Shows a grid of labels in a ScrollGridView and tracks one selected label by its id. Callers set
 * the selected id, the level and the listener, then pass the list to setLabelModel, which builds a
 * new adapter holding the current selected id. A tap stores the tapped label's id and redraws the
 * grid. While rows are bound, the row matching the selected id is marked and reported to the
 * listener once per id, so a preset selection is also reported when its row is first drawn.
 */
package com.dorravex.OAConnect.UI.label;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.Model.label.LabelModel;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.view.ScrollGridView;

import java.util.List;

public class IndustryLabelView extends LinearLayout {
	
	Context context;
	
	View rootView;

	LayoutInflater inflater;
	
	ScrollGridView gridView;
	
	List<LabelModel> labelModels;
	
	/**
	 * Chooses the row layout: 1 uses the layout with an icon and a separate selection mark, and
	 * any other value uses the second layout, where the icon itself shows the selection. It is
	 * read when rows are inflated, so set it before setLabelModel.
	 */
	int level = 1;

	interface SelectedLabelListener {

		public  void onLabelSelected(LabelModel labelModel);
	}
	
	public SelectedLabelListener selectedLabelListener;
	
	/**
	 * Id of the selected label; it is copied into each new adapter, so it must be set before
	 * setLabelModel to apply to that list.
	 */
	private String selectValue;
	
	public void setSelectValue(String selectValue){
		this.selectValue = selectValue;
	}
	public void setLabelModel(List<LabelModel> labelModels){
		this.labelModels = labelModels;
		initGridView();
	}
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public IndustryLabelView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	private void init(){
		initView();
	}
	private void initView(){
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.industry_label_view, null);
		
		gridView = (ScrollGridView)rootView.findViewById(R.id.industry_label_gridview);
		
		addView(rootView);
	}
	
	/**
	 * Replaces any earlier adapter; the transparent selector hides the default press highlight so
	 * only the row's own mark shows the choice.
	 */
	private void initGridView(){
		adapter = new IndustryLabelAdapter();
		adapter.setSelectedValue(selectValue);
		gridView.setAdapter(adapter);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps change the selection only while a listener is set; without one the grid
				// ignores clicks.
				if(selectedLabelListener != null){
					LabelModel labelModel = labelModels.get(position);
					selectedLabelListener.onLabelSelected(labelModel);
					selectValue = labelModel.getId();
					// notifiedValue is set to the new id before the rebind, so bindView sees the
					// id as already reported and does not call the listener a second time for this
					// tap.
					adapter.notifiedValue = selectValue;
					adapter.setSelectedValue(selectValue);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	public void notifyAdapterChanged(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setSelectedLaebelListener(
			SelectedLabelListener selectedLaebelListener) {
		this.selectedLabelListener = selectedLaebelListener;
	}
	
	private IndustryLabelAdapter adapter;
	
	class IndustryLabelAdapter extends BaseAdapter{
		
		private String selectedValue = "";
		
		/**
		 * Last id passed to the listener; bindView compares against it so each selected id is
		 * reported only once, e.g. redrawing with selectedValue "7" after "7" was reported fires
		 * nothing.
		 */
		private String notifiedValue;
		
		public void setSelectedValue(String selectedValue){
			this.selectedValue = selectedValue;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return labelModels.size();
		}

		@Override
		public Object getItem(int position) {
			return labelModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated through the context cast to Activity, so this view must be
			// built with an Activity context; selectIcon exists only in the level-1 layout.
			if(convertView == null){
				viewHolder = new ViewHolder();
				if(level == 1){
					convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.industry_label_radio_button_item, null);
					viewHolder.icon = (ImageView)convertView.findViewById(R.id.industry_label_item_image);
					viewHolder.selectIcon = (ImageView)convertView.findViewById(R.id.industry_label_item_select_image);
					viewHolder.titleView = (TextView)convertView.findViewById(R.id.industry_label_title);
				}else{
					convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.industry_label_radio_button_item2, null);
					viewHolder.icon = (ImageView)convertView.findViewById(R.id.industry_label_item_image);
					viewHolder.titleView = (TextView)convertView.findViewById(R.id.industry_label_title);
				}
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A failure while filling a row is printed and the row is returned as it stands, so
			// one bad label does not stop the grid from drawing.
			try {
				LabelModel labelModel = labelModels.get(position);
				String icon = labelModel.getLabelImage();
				bindView(icon, viewHolder, labelModel);
				viewHolder.titleView.setText(labelModel.getLabel());
			} catch (Exception ext) {
				ext.printStackTrace();
			}
			return convertView;
		}
		
		private void bindView(String icon, ViewHolder finalViewHolder, LabelModel localLabelModel){
			// Level 1 shows the label image, or the default icon when the image string is empty,
			// and toggles the separate selection mark.
			if(level == 1){
				if(StringUtil.isNotEmpty((Object) icon)){
					ImageLoader.display(icon, R.drawable.ic_label_default, finalViewHolder.icon);
				}else{
					finalViewHolder.icon.setImageResource(R.drawable.ic_label_default);
				}
				
				if(selectedValue != null && selectedValue.equals(localLabelModel.getId())){
					finalViewHolder.selectIcon.setVisibility(View.VISIBLE);
					if(selectedLabelListener != null && !selectedValue.equals(notifiedValue)){
						notifiedValue = selectedValue;
						selectedLabelListener.onLabelSelected(localLabelModel);
					}
				}else{
					finalViewHolder.selectIcon.setVisibility(View.GONE);
				}
			}else{
				// Other levels hide the icon first and show it only on the selected row; the reset
				// is needed because recycled rows can keep a previous visible state.
				finalViewHolder.icon.setVisibility(View.GONE);
				if(selectedValue != null && selectedValue.equals(localLabelModel.getId())){
					finalViewHolder.icon.setVisibility(View.VISIBLE);
					if(selectedLabelListener != null && !selectedValue.equals(notifiedValue)){
						notifiedValue = selectedValue;
						selectedLabelListener.onLabelSelected(localLabelModel);
					}
				}
			}
			
		}
		
		class ViewHolder{
			public ImageView icon = null;
			public ImageView selectIcon = null;
			public TextView titleView = null;
		}
	}
	
}
