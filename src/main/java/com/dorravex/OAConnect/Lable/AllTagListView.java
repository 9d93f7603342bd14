/*
 * Shows a wrapping set of toggle tag views, one per Lable_Model, and reports clicks on them.
 * Callers add tags one at a time or swap the whole set. Each tag view is inflated from
 * R.layout.tag, holds its model as the view tag, and uses this view as its click listener. That
 * lets onClick map the clicked view back to its model and pass it to the registered
 * OnTagClickListener.
 */
package com.dorravex.OAConnect.Lable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorravex.OAConnect.Model.Lable_Model;
import com.dorravex.OAConnect.R;

import java.util.ArrayList;
import java.util.List;

public class AllTagListView extends FlowLayout implements View.OnClickListener{

	/**
	 * Models in the order they were added, kept in step with the child views. addTag appends here,
	 * and replaceTagsInternal clears this list together with the views.
	 */
	private final List<Lable_Model> tags=new ArrayList<Lable_Model>();
	private OnTagClickListener tagClickListener;
	/**
	 * Holds the background resource of the most recently added tag.
	 */
	private int backgroundRes = 0;

	/**
	 * 初始化构造
	 * @param paramContext
	 * @param paramAttributeSet
	 * @param paramInt
	 */
	public AllTagListView(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt)
	{
		super(paramContext, paramAttributeSet, paramInt);
	}

	/**
	 * 初始化构造
	 * @param paramContext
	 * @param paramAttributeSet
	 */
	public AllTagListView(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
	}

	/**
	 * 初始化构造
	 * @param paramContext
	 */
	public AllTagListView(Context paramContext)
	{
		super(paramContext);
	}

	@Override
	public void onClick(View paramView) {
		// Clicks from any view that is not a TagView are ignored, and a tag click with no listener
		// set is dropped.
		if (!(paramView instanceof TagView))
			return;
		Lable_Model localTag = (Lable_Model)paramView.getTag();
		if (this.tagClickListener != null)
			this.tagClickListener.onTagClick(localTag);
	}

	private void addTagView(Lable_Model paramTag, int textcolor, int backgroundres)
	{
		// The root of R.layout.tag must be a TagView, or this cast throws ClassCastException.
		TagView localTagView = (TagView)View.inflate(getContext(), R.layout.tag, null);
		localTagView.setText(paramTag.getLable_Title());
		localTagView.setTag(paramTag);
		// textcolor is a color resource id that is looked up here, not an ARGB value.
		int color=getResources().getColor(textcolor);
		localTagView.setTextColor(color);
		backgroundRes = backgroundres;
		localTagView.setBackgroundResource(backgroundRes);
		
		if (backgroundRes <= 0) {
		}
		localTagView.setOnClickListener(this);
		addView(localTagView);
	}

	/**
	 * 添加标签
	 * @param paramTag
	 * @param backgroundRes
	 */
	public void addTag(Lable_Model paramTag, int textcolor, int backgroundRes)
	{
		this.tags.add(paramTag);
		addTagView(paramTag, textcolor, backgroundRes);
	}

	/**
	 * 设置标签的监听器
	 * @param paramOnTagClickListener
	 */
	public void setOnTagClickListener(OnTagClickListener paramOnTagClickListener)
	{
		this.tagClickListener = paramOnTagClickListener;
	}

	/**
	 * 重新设置标签
	 * @param paramList
	 */
	public void replaceTags(List<? extends Lable_Model> paramList, int textcolor, int backgroundRes)
	{
		replaceTagsInternal(paramList, false, textcolor, backgroundRes);
	}

	public void replaceTagsInternal(List<? extends Lable_Model> paramList, boolean paramBoolean, int textcolor, int backgroundRes)
	{
		// Views and models are both cleared before re-adding, so an empty list leaves no tags
		// shown; the click listener stays set.
		removeAllViews();
		this.tags.clear();
		for (int i = 0; ; i++)
		{
			if (i >= paramList.size())
				return;
			addTag(paramList.get(i), textcolor, backgroundRes);
		}
	}

	/** 标签点击监听器 */
	public static abstract interface OnTagClickListener
	{
		public abstract void onTagClick(Lable_Model paramTag);
	}
}
