/*
 * Mutable location record with coordinates, a description and province, city and district names.
 * Longitude and latitude start as empty strings, so until they are set they read "" rather than
 * null. The other four start null. The setters accept anything, including null, with no checks.
 */
package com.dorravex.OAConnect.Model.map;

public class LocationInfo {
    private String longitude = "";
    private String latitude = "";
    private String desc;
    private String province;
    private String city;
    private String district;

    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
}
