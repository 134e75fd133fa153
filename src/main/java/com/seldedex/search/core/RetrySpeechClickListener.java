package com.seldedex.search.core;

import android.view.View;

//Handle retry button click
final class RetrySpeechClickListener implements android.view.View.OnClickListener {
  final SearchActivity2 activity;
  
  RetrySpeechClickListener(SearchActivity2 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    this.activity.speechErrorDialog.dismiss();
    // Listening restarts before the close callback. The other reset listeners call searchBox.reset
    // instead.
    this.activity.startVoiceSearch();
    SearchActivity2.enableSpeechError(this.activity);
  }
}
