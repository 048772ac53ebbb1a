/*
 * Stateless checks of the device's network and GPS state. Each takes any Context, which is only
 * used to reach the system services.
 */
package com.calvonor.customer.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtil {

    /**
     * @return true if the active network is connected.
     */
    public static boolean isConnectionOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and that case counts
        // as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * @return true if the GPS location provider is enabled.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked. Network-based location being on does not make this
        // return true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
