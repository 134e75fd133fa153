/*
 * Wraps the static methods of a_2 behind one lazily created instance. The first getInstance call
 * passes its Context to a_2.a(Context), and each other method forwards straight to a_2.
 */
package com.seldedex.android.support.tracking;

import android.content.Context;

import com.appattach.tracking.a_2;

public class AppAttachTracker {
	public static final String EVENT_INSTALLED = a_2.b;
	public static final String EVENT_LAUNCHED = a_2.c;
	public static final String EVENT_ACTIVATED = a_2.d;
	public static final String EVENT_FIRST_SEARCH_PERFORMED = "com.seldedex.search.app.tracking.appattach.FIRST_SEARCH_PERFORMED";
	public static final String IS_INSTALLED = "com.seldedex.search.app.tracking.appattach.INSTALLED";
	public static final String EVENT_UPDATED = "Updated";
	public static final String VERSION = a_2.a;
	
	private static final String LOG_TAG = AppAttachTracker.class
			.getSimpleName();
	
	private Context context;

	private static AppAttachTracker appAttachTrackerInstance = null;
	 

	/**
	 * Synchronized so that concurrent first calls build only one instance; the Context passed in
	 * later calls is ignored.
	 */
	public static synchronized AppAttachTracker getInstance(Context context) {
		if(appAttachTrackerInstance == null){
			appAttachTrackerInstance = new AppAttachTracker(context);
		}
		return appAttachTrackerInstance;
	}
	
	private AppAttachTracker(Context context){
		a_2.a(context);
	}
	
	public void setDebug(boolean debug){
		a_2.a(debug);
	}
	
	public void log(String event){
		a_2.a(event);
	}
	
	public String getAppAttachTrackerID(){
		return a_2.b();
	}

	public String getReferrer(){
		return a_2.a();
	}
}
