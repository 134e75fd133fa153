/*
 * Each of the three methods returns DeviceUtils.isOnline for the given context, so they always
 * agree.
 */
package com.seldedex.search.core.util;

import android.content.Context;

import com.seldedex.android.support.util.DeviceUtils;

/**
 * Whether the device has an active network connection.
 */
public final class NetworkUtils2 {

    public static boolean isNetworkAvailable(Context context) {
        return DeviceUtils.isOnline(context);
    }

    public static boolean isConnected(Context context) {
        return DeviceUtils.isOnline(context);
    }

    public static boolean isOnline(Context context) {
        return DeviceUtils.isOnline(context);
    }
}
