/*
 * Shows the activity's settings menu a little after a click instead of during it.
 */
package com.seldedex.search.core;

import android.view.View;

final class DelayedShowClickListener implements android.view.View.OnClickListener {
  final SearchActivity2 activity;
  
  DelayedShowClickListener(SearchActivity2 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    // view.post queues ShowSettingsMenuRunnable on the UI thread, so it runs after this click
    // handler returns.
    view.post(new ShowSettingsMenuRunnable(this));
  }
}
