/*
 * A ToggleButton used as a tag chip whose checked state can be locked off. Every constructor runs
 * init, which clears the on and off labels so toggling keeps the text the caller set, and applies
 * the tag background.
 */
package com.dorravex.OAConnect.Lable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.dorravex.OAConnect.R;

public class TagView extends ToggleButton{

	private boolean checkEnable=true;

	/**
	 * 初始化构造
	 * @param paramContext
	 * @param paramAttributeSet
	 * @param paramInt
	 */
	public TagView(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt)
	{
		super(paramContext, paramAttributeSet, 0);
		init();
	}

	/**
	 * 初始化构造
	 * @param paramContext
	 * @param paramAttributeSet
	 */
	public TagView(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
		init();
	}

	/**
	 * 初始化构造
	 * @param paramContext
	 */
	public TagView(Context paramContext)
	{
		super(paramContext);
		init();
	}

	private void init()
	{
		setTextOn(null);
		setTextOff(null);
		setText("");
		setBackgroundResource(R.drawable.tag_bg);
	}

	public void setCheckEnable(boolean paramBoolean)
	{
		this.checkEnable = paramBoolean;
		// This calls super directly because the overridden setChecked would ignore the request
		// once checkEnable is false.
		if (!this.checkEnable)
			super.setChecked(false);
	}

	public void setChecked(boolean paramBoolean)
	{
		// While checking is disabled, every request is dropped, including toggles from clicks,
		// which reach setChecked through CompoundButton.toggle.
		if (this.checkEnable)
			super.setChecked(paramBoolean);
	}
}
