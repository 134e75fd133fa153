/*
 * Records a DEFER funnel step for the update dialog and dismisses it without starting any
 * download.
 */
package com.seldedex.search.core;

import android.content.DialogInterface;

// Handle defer button
final class DeferClickListener implements android.content.DialogInterface.OnClickListener {
  final SearchActivity2 activity;
  
  DeferClickListener(SearchActivity2 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // This overwrites funnelStep in the activity's shared map, so the logged parameters say DEFER
    // even if ACCEPT was stored earlier.
    activity.funnelParams.put("funnelStep", "DEFER");
    activity.searchWidgetLogger.logApplicationUpdateStep(activity.getApplicationContext(), activity.funnelParams);
    dialog.dismiss();
  }
}
