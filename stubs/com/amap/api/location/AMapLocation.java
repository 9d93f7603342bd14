// Stand-in for AMap location's fix (com.amap.api.location.AMapLocation): an Android Location with
// AMap's error code/info and the geocoded address (also under "desc" in the extras).
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/**
 * Only province, city, district and address are kept, all set at once by the package's client;
 * AMap's own AMapLocation has many more fields and public setters such as setErrorCode and
 * setProvince.
 */
public class AMapLocation extends Location {
    static final int LOCATION_SUCCESS = 0;
    static final int ERROR_CODE_FAILURE_CONNECTION = 4;
    static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String province = "";
    private String city = "";
    private String district = "";
    private String address = "";

    public AMapLocation(Location location) {
        super(location);
        if (getExtras() == null) {
            setExtras(new Bundle());
        }
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        setExtras(new Bundle());
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        getExtras().putInt("errorCode", errorCode);
        getExtras().putString("errorInfo", errorInfo);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    void setAddress(String province, String city, String district, String address) {
        this.province = province == null ? "" : province;
        this.city = city == null ? "" : city;
        this.district = district == null ? "" : district;
        this.address = address == null ? "" : address;
        getExtras().putString("desc", this.address);
    }
}
