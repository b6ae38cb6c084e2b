package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (a device service, not served by any
 * registry): hands Android's own GPS fixes on to its listeners; without the location permission it
 * delivers nothing.
 */
public class LocationClient implements LocationListener {
    private final Context mContext;
    private final List<BDLocationListener> mListeners = new ArrayList<>();

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            // 没有定位权限
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (BDLocationListener listener : mListeners) {
            listener.onReceiveLocation(new BDLocation(location));
        }
    }
}
