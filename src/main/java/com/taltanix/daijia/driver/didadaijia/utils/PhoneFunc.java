/*
 * Static device checks: whether a GPS provider exists at all, whether Wi-Fi is switched on, and
 * whether GPS is currently enabled; each call fetches the system service again.
 */
package com.taltanix.daijia.driver.didadaijia.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

public class PhoneFunc {
    public static boolean hasGps(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Tells only whether the provider exists, which stays true when the driver has switched
        // GPS off; isGPSEnable answers that.
        return manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    public static boolean checkWifi(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager.isWifiEnabled();
    }

    public static boolean isGPSEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
