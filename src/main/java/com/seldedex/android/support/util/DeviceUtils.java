package com.seldedex.android.support.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtils {
    private static final String NOT_AVAILABLE_TEXT = "NotAvailable";

    protected DeviceUtils() {
    }

    /**
     * Gets the device model from the build
     *
     * @return the device model
     */
    public static String getDeviceModel() {
        String deviceModel = Build.MODEL;

        if (deviceModel == null || deviceModel.length() == 0) {
            deviceModel = NOT_AVAILABLE_TEXT;
        }

        return deviceModel;
    }

    /**
     * Gets the device manufacturer from the build
     *
     * @return the device manufacturer
     */
    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;

        if (manufacturer == null || manufacturer.length() == 0) {
            manufacturer = NOT_AVAILABLE_TEXT;
        }

        return manufacturer;
    }

    /**
     * Gets the carrier from the telephony manager.
     *
     * @param context the context
     * @return the device's network carrier or NOT_AVAILABLE_TEXT if the context
     * is null or telephony service is not available.
     */
    public static String getCarrier(Context context) {
        String carrier = NOT_AVAILABLE_TEXT;

        if (context == null) {
            return carrier;
        }

        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return carrier;
        }

        carrier = telephonyManager.getNetworkOperatorName();

        if (carrier == null || carrier.length() == 0) {
            carrier = NOT_AVAILABLE_TEXT;
        }

        return carrier;
    }

    public static int getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("APN_SUPPORT_PREFS", Context.MODE_PRIVATE);
        return prefs.getInt("deviceId", -1);
    }

    public static String getBuildId() {
        String buildId = Build.DISPLAY;

        if (buildId == null || buildId.length() == 0) {
            buildId = NOT_AVAILABLE_TEXT;
        }

        return buildId;
    }

    public static String getOsVersion() {
        String osVersion = Build.VERSION.RELEASE;

        if (osVersion == null || osVersion.length() == 0) {
            osVersion = NOT_AVAILABLE_TEXT;
        }

        return osVersion;
    }

    /**
     * Checks if the the device has network connectivity to the internet.
     *
     * @param context  the context
     * @return true if the device has internet connectivity, false otherwise.
     */
    public static boolean isOnline(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        }

        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static String getStoreName(Context context) {
        String storeName = null;
        try {
            storeName = getInstallerPackageName(context);
        } catch (Exception e) {
            storeName = null;
        }

        if (storeName == null) {
            return NOT_AVAILABLE_TEXT;
        } else {
            return storeName.toUpperCase();
        }
    }

    private static String getInstallerPackageName(Context context) {
        final String packageName = context.getPackageName();
        return context.getPackageManager().getInstallerPackageName(packageName);
    }
}
