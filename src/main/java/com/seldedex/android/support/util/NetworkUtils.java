/*
 * Reports the active network's type name, or "NONE", from ConnectivityManager.
 */
package com.seldedex.android.support.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * @return the active network's type name ("WIFI", "MOBILE", ...), or "NONE" without one
     */
    public static String getConnectionType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // A missing service, no active network, or one neither connected nor connecting all give
        // "NONE"; a network still connecting already reports its type.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return "NONE";
        }
        return networkInfo.getTypeName();
    }

    public static boolean isInternetConnected(Context context) {
        return DeviceUtils.isOnline(context);
    }
}
