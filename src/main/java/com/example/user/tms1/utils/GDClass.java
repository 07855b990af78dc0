/*
 * Declares private fields for an AMap location client and its options, a TextView, and address,
 * coordinate and region strings; with no constructor or methods here, each field starts as null.
 */
package com.example.user.tms1.utils;

import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

public class GDClass {

    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private  AMapLocationClientOption locationOption = null;

    private TextView textView;

    private String Addrs;
    private String Longitude;
    private String Latitude;
    private String province;
    private String city;
    private String district;
    private String[] strMsg;

}
