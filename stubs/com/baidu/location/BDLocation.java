package com.baidu.location;

import android.location.Location;

/**
 * Stand-in for the Baidu location SDK's BDLocation (not served by any registry): one fix, read from
 * an Android Location.
 */
public class BDLocation {
    private final Location mLocation;

    public BDLocation(Location location) {
        mLocation = location;
    }

    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }

    public float getSpeed() {
        return mLocation.getSpeed();
    }

    // 没有高度时为 Double.MIN_VALUE
    public double getAltitude() {
        return mLocation.hasAltitude() ? mLocation.getAltitude() : Double.MIN_VALUE;
    }

    public float getDirection() {
        return mLocation.getBearing();
    }
}
