/*
 * Shows up to five media-store videos that match the current query, and reports the count to a
 * listener. onQueryChanged stores searchTerm and restarts loader 107, and onCreateLoader reads
 * that field to build a LIKE search over five columns. onLoadFinished swaps the cursor into a
 * SimpleCursorAdapter, which VideoThumbnailBinder fills with file names and thumbnails, then shows
 * or clears the section. A click opens the video and logs a funnel step with the funnelId stored
 * by onQuerySubmitted.
 */
package com.seldedex.search.core.suggestions.videos;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.seldedex.android.support.event.EventType;
import com.seldedex.android.support.event.FunnelStepType;
import com.seldedex.android.support.event.SearchInputSource;
import com.seldedex.search.core.R;
import com.seldedex.search.core.analytics.AnalyticsLogger;
import com.seldedex.search.core.suggestions.SuggestionDataListener;
import com.seldedex.search.core.suggestions.SuggestionQueryListener;
import com.seldedex.search.core.suggestions.SuggestionSearchListener;
import com.seldedex.search.core.suggestions.SuggestionSettingsStore;
import com.seldedex.search.core.suggestions.documents.DocumentUriHelper;
import com.seldedex.search.core.util.ListViewHelper;

import java.io.File;
import java.util.HashMap;

/**
 * The same id, 107, is used to init, restart and destroy the loader and to filter its callbacks.
 */
public class VideoSuggestionFragment extends Fragment implements LoaderManager.LoaderCallbacks, 
													             AdapterView.OnItemClickListener, 
													             SuggestionQueryListener, SuggestionSearchListener {

    static final String TAG = VideoSuggestionFragment.class.getSimpleName();
	/**
	 * Static and shared by every instance; onQueryChanged and onItemClick read it.
	 */
	public static AnalyticsLogger searchLogger;	
	
	public SuggestionDataListener suggestionCountListener;
	
	private TextView sectionTitleView;	
	private ListView suggestionListView;
	
	private SimpleCursorAdapter cursorAdapter;
	
	/**
	 * Set only by onQueryChanged. The loader reads it directly, so it must be set before the
	 * loader is created.
	 */
	private String searchTerm;
	
	/**
	 * Stays null until onQuerySubmitted runs, and is logged as given.
	 */
	private String funnelId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		
		View rootView = inflater.inflate(
				R.layout.fragment_suggestions, 
				container, false);
	
		sectionTitleView = (TextView) rootView.findViewById(R.id.section_text_view);
		sectionTitleView.setText(getText(R.string.video_title));
		
		suggestionListView = (ListView) rootView.findViewById(R.id.suggestion_list_view);
		suggestionListView.setSelector(R.drawable.custom_listview_item_selector);
		suggestionListView.setOnItemClickListener(this);
		
		Activity currActivity = getActivity();
		if(currActivity != null) {			
			// The _ID column is bound to the icon view so the binder gets the row id to fetch a
			// thumbnail. The title view is also filled by the binder, not from TITLE.
			cursorAdapter = new SimpleCursorAdapter(currActivity, 
					R.layout.search_result_item, 
					null, 
					new String[] {MediaStore.Video.Media.TITLE, MediaStore.Video.Media._ID},
					new int[] {R.id.tv_search_result_title, R.id.search_result_listitem_type_icon},
					0);
			
			VideoMediaHelper contentHelper = VideoMediaHelper.getInstance(currActivity);
			cursorAdapter.setViewBinder(new VideoThumbnailBinder(this, contentHelper, currActivity));			
		}
		
		// The list gets its adapter and the title stays hidden until a load returns rows.
		clearSuggestions();
		
		LoaderManager lm;
		Activity activity = getActivity();
		if(activity != null) {
			lm = activity.getLoaderManager();
		} else {
			lm = null;
		}
		
		if(lm != null && searchTerm != null) {
			// Started once the adapter exists, because a loader that already holds data delivers
			// it to onLoadFinished at once. Before any term is set there is nothing to search for.
			lm.initLoader(107, null, this);
		}
		
		return rootView;
	}
	
	/**
	 * Needs the views from onCreateView, because it touches sectionTitleView and
	 * suggestionListView without null checks.
	 */
	private void clearSuggestions() {
		
		//Swap null cursor
		if(cursorAdapter != null) {
			cursorAdapter.swapCursor(null);
			cursorAdapter.notifyDataSetInvalidated();
		}	
		
		sectionTitleView.setVisibility(View.GONE);
		
		ListViewHelper.collapseListView(suggestionListView);
		
		suggestionListView.invalidateViews();
		suggestionListView.requestLayout();
		
		if(cursorAdapter != null) {
			// A fresh animation wrapper is built on each clear, so rows that arrive next animate
			// in again.
			com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter adapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(cursorAdapter);		
			adapter.setAbsListView(suggestionListView);
			suggestionListView.setAdapter(adapter);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		Loader<Cursor> loader = null;
		Activity activity = getActivity();
		
		// Only loader 107 is built, and only while attached to an activity; any other case returns
		// null.
		if(id == 107 
		   && activity != null) {			
			
			/**
			 * ((COLUMN LIKE query)
             *  OR (COLUMN LIKE query))
             *  AND (VALUES NOT NULL)
            */
			String selection = 
	        	MediaStore.Video.Media.TITLE + " LIKE ? " //title
            	+ " OR " + MediaStore.Video.Media.DISPLAY_NAME + " LIKE ? " //file name
            	+ " OR " + MediaStore.Video.Media.ALBUM + " LIKE ? " //album
            	+ " OR " + MediaStore.Video.Media.ARTIST + " LIKE ? " //artist
            	+ " OR " + MediaStore.Video.Media.MIME_TYPE + " LIKE ? " //mimetype
            	+ ") AND (" 
            	+ MediaStore.Video.Media.MIME_TYPE + " NOT NULL "; //mime type present
	
			// The selection opens no parenthesis before the first LIKE and closes none after NOT
			// NULL, so it balances only inside an outer pair of parentheses. The same %term%
			// pattern fills all five placeholders; "car" matches any of the five columns that
			// contain "car". NOT NULL keeps only rows with a MIME type, which the click intent
			// uses as its type.
			String[] selectionArgs = new String[] {
				"%" + searchTerm + "%", //title
            	"%" + searchTerm + "%", //file name
            	"%" + searchTerm + "%", //album
            	"%" + searchTerm + "%", //artist
            	"%" + searchTerm + "%"  //mimetype				
			};
			
			// A null projection returns every column, so DATA and MIME_TYPE are there for the
			// binder and for onItemClick. The LIMIT 5 appended to the sort order caps the list at
			// five rows.
			loader = new CursorLoader(
					activity,
					VideoMediaHelper.contentUri,
					null,
					selection,
					selectionArgs,
					MediaStore.Video.Media.TITLE + " COLLATE LOCALIZED ASC LIMIT 5");
			
		}
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object cursor) {
		
		Cursor data = (Cursor) cursor;
		
		if(loader.getId() == 107) {		
					
            //Swap data
            cursorAdapter.swapCursor(data);
           
            // The title appears and the list is sized to its rows only when there is at least one
            // match.
            if(!cursorAdapter.isEmpty()) {
            	sectionTitleView.setVisibility(View.VISIBLE);
            	ListViewHelper.fitListViewToContent(suggestionListView);
            } else {
            	// The clear also swaps in a null cursor, so for an empty result the count reported
            	// below is 0.
            	clearSuggestions();     	
            }
            
            // Reported on every finished load, including empty ones, so the listener also learns
            // when the section has nothing.
            if(suggestionCountListener != null) {
            	suggestionCountListener.onSectionResults("VIDEOS_ID", cursorAdapter.getCount());
            }	            
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		//Swap null cursor
		cursorAdapter.swapCursor(null);		
		clearSuggestions();
	}	
	
	@Override
	public final void onQueryChanged(String query) {	
		
		Activity activity = getActivity();
		if(activity != null) {
			
			// When suggestions are disabled, nothing changes: searchTerm keeps its old value and
			// no load starts.
			SuggestionSettingsStore settingsStore = SuggestionSettingsStore.getInstance(activity, searchLogger);			
			if(settingsStore.hasEnabledSuggestions()) {
				
				this.searchTerm = query;
				Bundle bundle = new Bundle();		
				// onCreateLoader ignores this bundle and reads the searchTerm field, which is set
				// above.
				bundle.putString("SearchTerm", searchTerm);
				
				LoaderManager lm = activity.getLoaderManager();
				if(lm != null) {
					lm.restartLoader(107, bundle, this);
				}
			}				
		}
	}	
	
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
   	
    	// The adapter's cursor is positioned on the clicked row, so the reads below come from that
    	// row.
    	Cursor c = (Cursor) cursorAdapter.getItem(position);
    	String filePath = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));   
    	String mimeType = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
    	String videoId = c.getString(c.getColumnIndex(MediaStore.Video.Media._ID));
    	
        Intent openIntent = new  Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(DocumentUriHelper.CONTENT_URI, videoId));
		// setDataAndType replaces the data URI passed to the constructor, so the intent carries
		// the file URI from DATA with the row's MIME type.
		openIntent.setDataAndType(Uri.fromFile(new File(filePath)), mimeType );   
		openIntent.addCategory(Intent.CATEGORY_DEFAULT);
		openIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(openIntent);

		Activity activity = getActivity();
        if(activity != null) {

            HashMap<String, String> params = new HashMap<String, String>();
            // The logged event ties this open to the funnel of the last submitted query.
            params.put("funnelId", funnelId);
            params.put("funnelStep", FunnelStepType.SEARCH_TRIGGER.toString());
            params.put("searchInputSource", SearchInputSource.SEARCH_SUGGESTIONS_VIDEOS.toString());

            searchLogger.logEvent(activity, EventType.SearchStep, params);
        }
	}
    
    @Override
	public final void onQuerySubmitted(String funnelId) {
		// Only stored here; onItemClick reads it when it logs.
		this.funnelId = funnelId;
	}
    
    /**
     * Any load in flight is dropped, so the old searchTerm is not searched again. The views are
     * cleared right away.
     */
    @Override
    public final void reset() {
	    Activity activity = getActivity();
		if(activity != null) {
		    LoaderManager lm = activity.getLoaderManager();
		    if(lm != null) {
		        lm.destroyLoader(107);
		    }
		}
		
		clearSuggestions();
    }
	
}
