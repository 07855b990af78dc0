/*
 * Stand-in for the AMap location SDK's client, which no registry here serves. It takes its fixes
 * from Android's own LocationManager (the network provider for Battery_Saving), once or at the
 * set interval, fills the address parts from Android's Geocoder, and hands each fix to the
 * listener on the main thread. A provider that is off gives a fix with an error code.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.isOnceLocation()) {
                stopLocation();
            }
            deliver(toAMapLocation(location));
        }

        @Override
        public void onProviderDisabled(String provider) {
            deliver(failedFix(provider));
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        this.geocoder = new Geocoder(this.context, Locale.getDefault());
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Starts fixes; may be called from any thread, the listener is always called on the main one. */
    public synchronized void startLocation() {
        String provider = LocationManager.NETWORK_PROVIDER;
        stopLocation();
        if (!locationManager.isProviderEnabled(provider)) {
            deliver(failedFix(provider));
            if (option.isOnceLocation()) {
                return;
            }
        }
        locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, providerListener,
                Looper.getMainLooper());
    }

    public synchronized void stopLocation() {
        locationManager.removeUpdates(providerListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation failedFix(String provider) {
        AMapLocation fix = new AMapLocation(provider);
        fix.setErrorCode(AMapLocation.ERROR_CODE_PROVIDER_DISABLED);
        return fix;
    }

    private AMapLocation toAMapLocation(Location location) {
        AMapLocation fix = new AMapLocation(location);
        try {
            List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                fix.setProvince(a.getAdminArea());
                fix.setCity(a.getLocality());
                fix.setDistrict(a.getSubLocality());
                fix.setAddress(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "");
            }
        } catch (IOException e) {
            // No address for this fix: its address parts stay empty.
        }
        return fix;
    }

    private void deliver(final AMapLocation fix) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AMapLocationListener l = listener;
                if (l != null) {
                    l.onLocationChanged(fix);
                }
            }
        });
    }
}
