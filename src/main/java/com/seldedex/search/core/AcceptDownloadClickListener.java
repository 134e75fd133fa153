/*
 * Handles the accept button of the app update dialog. When the device is online, it records an
 * ACCEPT funnel step, starts the APK download through the activity's download manager and
 * dismisses the dialog.
 */
package com.seldedex.search.core;

import android.content.DialogInterface;

import com.seldedex.search.core.settings2.AppPreferences;

// Handle accept button click
final class AcceptDownloadClickListener implements android.content.DialogInterface.OnClickListener {
  final SearchActivity2 activity;
  
  AcceptDownloadClickListener(SearchActivity2 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // When offline, nothing is logged, no download starts and dismiss is not called here.
    if (AppPreferences.isOnline(activity)) {
      // funnelParams is a map shared on the activity, so this overwrites any earlier funnelStep
      // value before the map is logged.
      activity.funnelParams.put("funnelStep", "ACCEPT");
      activity.searchWidgetLogger.logApplicationUpdateStep(activity.getApplicationContext(), activity.funnelParams);
      activity.downloadManager.startApkDownload(activity);
      dialog.dismiss();
    }
  }
}
