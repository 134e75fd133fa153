/*
 * Keeps the apps table in step with package broadcasts. An added or replaced package that has a
 * launch intent is inserted through the apps content provider as a row holding its label, package
 * name and launch intent string. A removed package has its rows deleted by package name.
 */
package com.seldedex.search.core.suggestions.apps;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.seldedex.search.core.R;

public class PackageChangeReceiver extends BroadcastReceiver {

    private static final String TAG = PackageChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }

        final String strIntentAction = intent.getAction();
        final Uri intentData = intent.getData();

        AppsDatabase.getInstance(context);
        final PackageManager packageManager = context.getPackageManager();
        // The data URI of a package broadcast has the form package:<name>, so for
        // package:com.example.app the scheme-specific part is com.example.app.
        final String packageName = intentData.getEncodedSchemeSpecificPart();
        try {
            if (strIntentAction.equals(Intent.ACTION_PACKAGE_ADDED) ||
                strIntentAction.equals(Intent.ACTION_PACKAGE_REPLACED)) {

                final ApplicationInfo applicationInfo =
                        packageManager.getApplicationInfo(packageName,
                                                          PackageManager.GET_ACTIVITIES);
                final Intent launchIntent =
                        packageManager.getLaunchIntentForPackage(applicationInfo.packageName);

                // Packages with no launcher entry get no row, because the suggestion list can only
                // start apps through their launch intent.
                if (launchIntent != null) {
                    final ContentValues values = new ContentValues();
                    values.put("APP_NAME",
                            packageManager.getApplicationLabel(applicationInfo).toString());
                    values.put("APP_PACKAGE", applicationInfo.packageName);
                    values.put("APP_INTENT", launchIntent.toString());
                    context.getContentResolver().insert(
                            Uri.parse("content://" + context.getString(R.string.apps_contentprovider_authority) + "/app"),
                            values);
                }
            } else if (strIntentAction.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                final String [] args = new String[] { packageName };
                final Uri uri = Uri.parse("content://" +
                        context.getString(R.string.apps_contentprovider_authority) + "/app");
                // Every row whose APP_PACKAGE equals the name is removed, so repeated rows for one
                // package all go.
                context.getContentResolver().delete(uri,
                        "APP_PACKAGE = ? ", args);
            }
        } catch (final PackageManager.NameNotFoundException e) {
            // When the package cannot be found, the stack trace is printed and nothing is written
            // to the table.
            e.printStackTrace();
        }
    }
}
