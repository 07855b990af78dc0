package com.example.user.tms1.utils;

import com.amap.api.location.AMapLocation;

/**
 * Turns an AMap location fix into the text the screens split by commas.
 */
public class GDUtils {

    /**
     * A good fix gives "address,longitude,latitude". A failed fix gives a message without commas,
     * so the callers' split yields a single part and they take their failure path.
     *
     * @param type the form of the text; the app asks for 1, the comma-separated form
     */
    public static String getLocationStr(AMapLocation location, int type) {
        if (location.getErrorCode() != 0) {
            return "定位失败 错误码:" + location.getErrorCode();
        }
        // Commas inside the address would shift the parts, so they become full-width ones.
        String address = String.valueOf(location.getAddress()).replace(",", "，");
        return address + "," + location.getLongitude() + "," + location.getLatitude();
    }
}
