/*
 * Runs on the UI thread after DelayedShowClickListener posts it, and shows the settings menu of
 * that listener's activity.
 */
package com.seldedex.search.core;

final class ShowSettingsMenuRunnable implements java.lang.Runnable {
  final DelayedShowClickListener parent;
  
  ShowSettingsMenuRunnable(DelayedShowClickListener parent) {
    this.parent = parent;
  }
  
  @Override
  public final void run() {
    this.parent.activity.settingsMenu.show();
  }
}
