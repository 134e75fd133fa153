/*
 * Binds each video row in the suggestion list. The title view gets the file name taken from the
 * DATA path, and the icon view gets a micro thumbnail looked up by the row's _ID. Any other view
 * returns false, so the adapter binds it in its default way.
 */
package com.seldedex.search.core.suggestions.videos;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.seldedex.search.core.R;

final class VideoThumbnailBinder implements SimpleCursorAdapter.ViewBinder {

	final VideoSuggestionFragment fragment;
	final VideoMediaHelper helper;
	final Activity activity;
	
	VideoThumbnailBinder(VideoSuggestionFragment fragment,
			VideoMediaHelper helper,
			Activity activity) {
		
		this.fragment = fragment;
		this.helper = helper;
		this.activity = activity;
	}

	@Override
	public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		
		boolean result = true; 
		
		// The title shows the file name from DATA rather than TITLE; a path without a slash yields
		// null and shows no text.
		if(view.getId() == R.id.tv_search_result_title) {	
			String fullPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
			
			String fileName = VideoMediaHelper.getFileName(fullPath); 			
			((TextView) view).setText(fileName);
		} else if(view.getId() == R.id.search_result_listitem_type_icon) {
			
			// columnIndex points at _ID here, because the adapter maps _ID to this icon view.
			Uri videoUri = Uri.withAppendedPath(VideoMediaHelper.contentUri, cursor.getString(columnIndex));
			
			Intent intent = new Intent(Intent.ACTION_VIEW);							
			intent.setDataAndType(videoUri, cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
								
			Long videoId = cursor.getLong(columnIndex);						
			// The thumbnail is fetched for each row while its view is bound, on the thread that
			// binds it.
			Bitmap bmThumb = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), videoId, MediaStore.Video.Thumbnails.MICRO_KIND, null);			
			BitmapDrawable drawable = new BitmapDrawable(fragment.getResources(), bmThumb);
			((ImageView) view).setImageDrawable(drawable);
		} else {
			// false tells SimpleCursorAdapter to apply its own binding for this view.
			result = false;
		}
		
		return result;
	}	 	    
}
