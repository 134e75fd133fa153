/*
 * Handles the later choice of the rating dialog. It writes dontShowAgain as false when an editor
 * is given, logs a MAYBE_LATER funnel step under ApplicationRating and dismisses the dialog.
 */
package com.seldedex.search.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.seldedex.android.support.event.EventType;
import com.seldedex.android.support.event.FunnelStepType;
import com.seldedex.search.core.analytics.AnalyticsLogger;

import java.util.HashMap;

// Handle maybe later click
final class MaybeLaterClickListener implements android.content.DialogInterface.OnClickListener {
  final SharedPreferences.Editor editor;
  final AnalyticsLogger logger;
  final Context context;
  
  MaybeLaterClickListener(SharedPreferences.Editor editor, AnalyticsLogger logger, Context context) {
    this.editor = editor;
    this.logger = logger;
    this.context = context;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // A null editor only skips the write; logging and dismiss still happen.
    if (editor != null) {
      // commit writes synchronously; false keeps the dialog eligible, unlike the true written by
      // the rate and refusal listeners.
      editor.putBoolean("dontShowAgain", false).commit();
    }
    
    // The logger is called without a check, so it must be non-null for the dialog to be dismissed.
    HashMap<String, String> maybelaterParams = new HashMap<String, String>();
    maybelaterParams.put("funnelStep", FunnelStepType.MAYBE_LATER
                                                          .toString());
    this.logger.logEvent(context, EventType
                        .ApplicationRating, maybelaterParams);
    dialog.dismiss();
  }
}
