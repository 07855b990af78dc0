/*
 * Stand-in for the AMap location SDK's AMapLocation, which no registry here serves. Only the
 * members the app calls: a fix from Android's LocationManager, with the address parts that
 * Android's Geocoder gives for it, or an error code when no fix could be had.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** The location provider is switched off, so no fix was had; 0 means a good fix. */
    public static final int ERROR_CODE_PROVIDER_DISABLED = 12;

    private int errorCode = 0;
    private String address = "";
    private String province = "";
    private String city = "";
    private String district = "";

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getAddress() {
        return address;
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

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
