/*
 * Reads facts about the installed app from the package manager: its installer name, version name,
 * version code, and whether it is the device's default home app. Most failed lookups fall back to
 * "NotAvailable" or 0 instead of throwing. The home-app check has no such fallback.
 */
package com.seldedex.android.support.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.Map;

public class HostingAppUtils {
    private static final String NOT_AVAILABLE_TEXT = "NotAvailable";
    private static final String TAG = "HostingAppUtils";

    public static String getStoreName(Context context) {
        String storeName = null;
        try {
            storeName = getInstallerPackageName(context);
        } catch (Exception e) {
        }

        // A null installer, as for an app installed outside a store, and any exception both give
        // NotAvailable; otherwise the installer name is upper-cased.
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

    public static String getHostingAppVersion(Context context) {
        String versionName = NOT_AVAILABLE_TEXT;

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        // NotAvailable only when the lookup throws; a package that declares no version name yields
        // null.
        return versionName;
    }

    public static int getCurrentVersion(Context context) {
        PackageInfo packageInfo = null;
        int versionCode = 0;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (RuntimeException e) {
        }

        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
        }

        // 0 when the package info can't be read, so a caller comparing versions never sees it as
        // newer than a stored one.
        return versionCode;
    }

    public static Map getApplicationDefaultInfo(Context context) {
        Map<String, String> infoMap = new HashMap<String, String>();
        final Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = context.getPackageManager();
        // Resolves the activity that handles the home intent, which is the chosen default
        // launcher, or the system chooser when no default is set.
        ResolveInfo defaultAppResolve = pm.resolveActivity(homeIntent,
                0);
        ActivityInfo appActivityInfo = defaultAppResolve.activityInfo;
        String packageName = appActivityInfo.packageName;
        infoMap.put("defaultLauncherPackage", packageName);
        // is_default is "true" only when that launcher's package is this app's own package.
        Boolean isDefault = packageName.equals(context.getPackageName());
        infoMap.put("is_default", Boolean.toString(isDefault));
        return infoMap;
    }
}
