package com.seldedex.search.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/** 
  * A simple class that launches the SearchActivity 2 and finishes itself.
  */
public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before any content exists, which requestFeature needs.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		Intent launchIntent = new Intent(this, SearchActivity2.class);
		
		Bundle extras = null;
		if (intent != null && intent.getExtras() != null) {
			launchIntent.putExtras(intent.getExtras());
			extras = intent.getExtras();
		}
		
		// CLEAR_TOP removes any activities above an existing SearchActivity2 in the task instead
		// of stacking a new copy on them.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(launchIntent);
		// Only the presence of the microphone key matters; its value is never read.
		if (extras != null && extras.containsKey("intent_source_launch_microphone")) {
			// overridePendingTransition applies to the transition just started, so it must follow
			// startActivity.
			overridePendingTransition(R.anim.pull_in_from_left_mic, R.anim.hold);
		}
		else {
			overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
		}
		finish();
	}
}
