package com.seldedex.search.core;

import android.view.View;

// Handle reset and dismiss button click
final class DismissResetClickListener implements android.view.View.OnClickListener {
  final SearchActivity2 activity;
  
  DismissResetClickListener(SearchActivity2 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    this.activity.speechErrorDialog.dismiss();
    SearchActivity2.enableSpeechError(activity);
    // The close callback runs before searchBox.reset, the reverse of RetrySpeechClickListener's
    // order.
    this.activity.searchBox.resetClearIconAlpha();
  }
}
