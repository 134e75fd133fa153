/*
 * Holds the content URI of the external video collection and a static helper that takes a file
 * name from a path. getInstance keeps a single instance bound to the application context.
 */
package com.seldedex.search.core.suggestions.videos;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

public class VideoMediaHelper {

	private static final String TAG = VideoMediaHelper.class.getSimpleName();
	
	public static final Uri contentUri = MediaStore.Video.Media.getContentUri("external");
	
	private Context context;
	
	private static VideoMediaHelper instance;
	
	private VideoMediaHelper(Context appContext) {		
		this.context = appContext;
	}
	
	public static synchronized VideoMediaHelper getInstance(Context appContext) {
		
		if(instance == null) {
			instance = new VideoMediaHelper(appContext.getApplicationContext());
		}
		
		return instance;
	}
	
	/**
	 * Returns the text after the last slash, or null. "/a/b.mp4" splits to "", "a", "b.mp4" and
	 * gives "b.mp4"; "clip.mp4" has no slash and gives null; "dir/" gives null because split drops
	 * trailing empty pieces. value must not be null.
	 */
	public static String getFileName(String value) {
		
		String fileName = null;		
		if(value.contains("/")) {
			String[] parts = value.split("\\/");
			if(parts.length > 1) {
				fileName = parts[parts.length - 1];
			}
		}
		
		return fileName;
	}
	
}
