/*
 * Holds one label node: display text, bottom-bar icons, a native site or single-sign-on URL, and
 * child labels, which together form a tree. Every string starts empty and id starts at "0". Only
 * getId and getChildren substitute defaults; the other getters return whatever was last set,
 * including null.
 */
package com.dorravex.OAConnect.Model.label;

import com.dorravex.OAConnect.Util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 标签
 */
public class LabelModel implements Serializable {
	String id="0";
	String label="";//标签名称
	String labelImage="";//标签图标
	String product="";//判断是原生还是H5
	String site="";//原生地址
	String icon="";//底部状态栏图标(未登录)
	String desktopUrl="";//单点登录到微应用的URL
	String iconSelect="";//底部状态栏图标_选中
	String iconUnselect="";//底部状态栏图标_未选中

	List<LabelModel> children;
	boolean isLogin=false;//图标是否要判断是否登录显示

	/**
	 * Returns "0" whenever StringUtil.isNotEmpty rejects the stored id, for example after
	 * setId(null) or setId("").
	 */
	public String getId() {
		if(StringUtil.isNotEmpty(id)){
			return id;
		}else{
			return "0";
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabelImage() {
		return labelImage;
	}

	public void setLabelImage(String labelImage) {
		this.labelImage = labelImage;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDesktopUrl() {
		return desktopUrl;
	}

	public void setDesktopUrl(String desktopUrl) {
		this.desktopUrl = desktopUrl;
	}

	public String getIconSelect() {
		return iconSelect;
	}

	public void setIconSelect(String iconSelect) {
		this.iconSelect = iconSelect;
	}

	public String getIconUnselect() {
		return iconUnselect;
	}

	public void setIconUnselect(String iconUnselect) {
		this.iconUnselect = iconUnselect;
	}

	/**
	 * When children is null, a new empty list is returned without being stored, so anything added
	 * to it is lost; attach children with setChildren instead.
	 */
	public List<LabelModel> getChildren() {
		if(children!=null){
			return children;
		}
		return new ArrayList<LabelModel>();
	}

	public void setChildren(List<LabelModel> children) {
		this.children = children;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	
}
