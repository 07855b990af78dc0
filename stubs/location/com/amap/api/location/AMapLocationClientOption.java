/*
 * Stand-in for the AMap location SDK's client options: the mode, the interval between fixes and
 * whether a single fix is wanted.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** Low power: network location only. */
        Battery_Saving
    }

    private long interval = 2000;
    private boolean onceLocation = false;

    /** Battery_Saving is the only mode, and the client always works in it. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }
}
