/*
 * Extends the map SDK's point-of-interest item with a selection flag and separate address,
 * province, city and country strings; the address is also passed to the parent constructor as its
 * third argument. Equality and hashing combine the parent's result with address alone, so isCheck
 * and the region fields play no part.
 */
package com.dorravex.OAConnect.Model.map;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.dorravex.OAConnect.Util.StringUtil;

public class MapPoiItem extends PoiItem {
	public static String provinceName="province";//资源字段名称
	public static String cityName="city";//资源字段名称
	public static String countryName="country";//资源字段名称
	public static String addressName="address";//资源字段名称
	public static String latName="Lat";//资源字段名称
	public static String lonName="Lon";//资源字段名称

	private boolean isCheck=false;
	private String address="";
	private String province="";
	private String city="";
	private String country="";
	/**
	 * Leaves province, city and country as empty strings.
	 */
	public MapPoiItem(String poiId, LatLonPoint latLonPoint, String address, String snippet,boolean isCheck) {
		super(poiId, latLonPoint, address, snippet);
		this.address=address;
		this.isCheck=isCheck;
	}
	public MapPoiItem(String poiId, LatLonPoint latLonPoint, String address, String snippet,boolean isCheck,String province,String city,String country) {
		super(poiId, latLonPoint, address, snippet);
		this.isCheck=isCheck;
		this.address=address;
		this.province=province;
		this.city=city;
		this.country=country;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public String getAddress() {
		return  StringUtil.isEmpty(address)?"":address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	/**
	 * Uses the usual 31-multiplier mix, result = 31 * super.hashCode() + address hash, with 0 for
	 * a null address, matching the fields that equals compares.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		return result;
	}
	/**
	 * Requires parent equality first, then the exact same class, then equal address strings, where
	 * two nulls count as equal. Because isCheck is ignored, flipping it does not change an item's
	 * equality or hash while the item sits in a hash-based collection.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		MapPoiItem other = (MapPoiItem) obj;
		if (address == null) {
			if (other.address != null)
				return false;
		} else if (!address.equals(other.address))
			return false;
		return true;
	}
	
}
