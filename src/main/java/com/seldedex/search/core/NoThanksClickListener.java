/*
 * Handles the refusal choice of the rating dialog. It writes dontShowAgain as true when an editor
 * is given, logs a NO_THANKS funnel step under ApplicationRating and dismisses the dialog.
 */
package com.seldedex.search.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.seldedex.android.support.event.EventType;
import com.seldedex.android.support.event.FunnelStepType;
import com.seldedex.search.core.analytics.AnalyticsLogger;

import java.util.HashMap;

// Handle negative button click
final class NoThanksClickListener implements android.content.DialogInterface.OnClickListener {
  final SharedPreferences.Editor editor;
  final AnalyticsLogger logger;
  final Context context;
  
  NoThanksClickListener(SharedPreferences.Editor editor, AnalyticsLogger logger, Context context) {
    this.editor = editor;
    this.logger = logger;
    this.context = context;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // A null editor only skips the write; logging and dismiss still run.
    if (editor != null) {
      // True here, whereas the later choice and cancel write false; commit saves synchronously.
      editor.putBoolean("dontShowAgain", true).commit();
    }
    
    // A new map for each click, holding only the funnelStep entry.
    HashMap<String, String> noThanksParams = new HashMap<String, String>();
    noThanksParams.put("funnelStep", FunnelStepType.NO_THANKS
                                                         .toString());
    this.logger.logEvent(context, EventType
                        .ApplicationRating, noThanksParams);
    dialog.dismiss();
  }
}
