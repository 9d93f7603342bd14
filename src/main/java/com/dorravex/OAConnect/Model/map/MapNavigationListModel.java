/*
 * Row data for a navigation option list: an icon resource id, a title, button text and a target
 * string, set through the constructor or the setters.
 */
package com.dorravex.OAConnect.Model.map;

import com.dorravex.OAConnect.Util.StringUtil;

import java.io.Serializable;

public class MapNavigationListModel implements Serializable {
	private int icon=0; // 导航图标
	private String title=""; // 导航名称
	private String btn_txt="";
	private String data=""; // 导航跳转地址

	public MapNavigationListModel(int icon,String title,String btn_txt,String data){
		this.icon=icon;
		this.title=title;
		this.btn_txt=btn_txt;
		this.data=data;
	}

	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * The string getters turn null or empty values into "", so a setter given null still reads
	 * back as "".
	 */
	public String getTitle() {
		return StringUtil.isEmpty(title)?"":title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBtn_txt() {
		return StringUtil.isEmpty(btn_txt)?"":btn_txt;
	}

	public void setBtn_txt(String btn_txt) {
		this.btn_txt = btn_txt;
	}

	public String getData() {
		return StringUtil.isEmpty(data)?"":data;
	}

	public void setData(String data) {
		this.data = data;
	}

}
