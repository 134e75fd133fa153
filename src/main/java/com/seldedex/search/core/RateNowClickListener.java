/*
 * Opens the store page for this app through a market: URI, writes dontShowAgain as true, logs a
 * RATE_NOW funnel step under ApplicationRating and dismisses the dialog.
 */
package com.seldedex.search.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.seldedex.android.support.event.EventType;
import com.seldedex.android.support.event.FunnelStepType;
import com.seldedex.search.core.analytics.AnalyticsLogger;

import java.util.HashMap;

// Handle rate now click
final class RateNowClickListener implements android.content.DialogInterface.OnClickListener {
  final Context context;
  final SharedPreferences.Editor editor;
  final AnalyticsLogger logger;
  RateNowClickListener(Context context, SharedPreferences.Editor editor, AnalyticsLogger logger) {
    this.context = context;
    this.editor = editor;
    this.logger = logger;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    Intent rateNowIntent = new Intent(Intent.ACTION_VIEW, 
                                      Uri.parse("market://details?id=" + context.getPackageName()));
    // If no installed app handles market: URIs, startActivity throws ActivityNotFoundException. In
    // that case the preference write, the logging and the dismiss below do not run.
    context.startActivity(rateNowIntent);
    
    if (editor != null) {
      editor.putBoolean("dontShowAgain", true).commit();
    }
    
    // A new map for each click, holding only the funnelStep entry.
    HashMap<String, String> rateNowParams = new HashMap<String, String>();
    rateNowParams.put("funnelStep", FunnelStepType.RATE_NOW
                                                        .toString());
    // logger is not null-checked, unlike editor. A logger must always be supplied.
    this.logger.logEvent(context, EventType
                        .ApplicationRating, rateNowParams);
    dialog.dismiss();
  }
}
