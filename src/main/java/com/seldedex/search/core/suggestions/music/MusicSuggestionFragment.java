package com.seldedex.search.core.suggestions.music;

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

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.seldedex.android.support.event.EventType;
import com.seldedex.android.support.event.FunnelStepType;
import com.seldedex.android.support.event.SearchInputSource;
import com.seldedex.search.core.R;
import com.seldedex.search.core.analytics.AnalyticsLogger;
import com.seldedex.search.core.suggestions.SuggestionDataListener;
import com.seldedex.search.core.suggestions.SuggestionQueryListener;
import com.seldedex.search.core.suggestions.SuggestionSearchListener;
import com.seldedex.search.core.suggestions.SuggestionSettingsStore;
import com.seldedex.search.core.util.ListViewHelper;

import java.io.File;
import java.util.HashMap;

/**
 * A fragment used to display Music suggestions.
 * 
 * 
 */
public class MusicSuggestionFragment extends Fragment implements
		LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener,
		SuggestionQueryListener, SuggestionSearchListener {

	static final String TAG = MusicSuggestionFragment.class
			.getSimpleName();
	public SuggestionDataListener resultListener;
	/**
	 * Static and public, so one tracker is shared by every instance. It must be set before a query
	 * or click uses it.
	 */
	public static AnalyticsLogger analyticsTracker;
	private SimpleCursorAdapter adapter;
	private ListView listView;
	private String query;
	private String funnelId;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.content
	 * .Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader loader, Object cursor) {

		switch (loader.getId()) {
			case 105:

				// swapCursor does not close the previous cursor; the loader owns every cursor it
				// delivers.
				adapter.swapCursor((Cursor) cursor);
				if (!adapter.isEmpty()) {
					sectionTitle.setVisibility(View.VISIBLE);
					ListViewHelper.fitListViewToContent(listView);
				} else {
					// An empty result hides the title and collapses the list.
					resetResults();
				}
				
				// The count is reported even when it is zero.
				if (resultListener != null) {
					resultListener.onSectionResults("MUSIC_ID", adapter.getCount());
				}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private TextView sectionTitle;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Create the view.
		View view = inflater.inflate(
				R.layout.fragment_suggestions, container,
				false);
		sectionTitle = (TextView) view
				.findViewById(R.id.section_text_view);
		sectionTitle.setText(getText(R.string.music_title));
		listView = (ListView) view
				.findViewById(R.id.suggestion_list_view);
		listView
				.setSelector(R.drawable.custom_listview_item_selector);
		listView.setOnItemClickListener(this);
		// Create an empty adapter as we don't select results to populate
		// data into the list view.
		Activity activity = getActivity();
		if (activity != null) {
			// The adapter starts without a cursor. onLoadFinished and onLoaderReset dereference
			// it, so it must exist before a result arrives.
			adapter = new SimpleCursorAdapter(activity,
					R.layout.search_result_item, null,
					new String[] { "title", "_id" },
					new int[] { R.id.tv_search_result_title,
							R.id.search_result_listitem_type_icon }, 0);
			// The binder fills the title and icon views. Columns it does not handle fall back to
			// default text binding.
			adapter.setViewBinder(new MusicViewBinder(this, activity));
		}
		// The list gets its adapter and the title stays hidden until a load returns rows.
		resetResults();
		// Initialize the loader if necessary, once the adapter exists: a loader
		// that already holds data delivers it to onLoadFinished at once. Before
		// any term is set there is nothing to search for.
		LoaderManager lm = null;
		if (getActivity() != null) {
			lm = getActivity().getLoaderManager();
		}
		if (lm != null && query != null) {
			// Initialize the loader to load search results.
			lm.initLoader(105, null, this);
		}
		return view;
	}

	/**
	 * Clears rows, hides the title and collapses the list. The list view receives its wrapped
	 * adapter only here.
	 */
	private void resetResults() {
		if (adapter != null) {
			adapter.swapCursor(null);
			adapter.notifyDataSetInvalidated();
		}

		sectionTitle.setVisibility(View.GONE);
		ListViewHelper.collapseListView(listView);
		listView.invalidateViews();
		listView.requestLayout();
		if (adapter != null) {
			AnimationAdapter suggestionListAdapter = new SwingBottomInAnimationAdapter(
					adapter);
			suggestionListAdapter.setAbsListView(listView);
			listView.setAdapter(suggestionListAdapter);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.LoaderManager.LoaderCallbacks#onCreateLoader(int,
	 * android.os.Bundle)
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		Loader<Cursor> retLoader = null;

		Activity activity = getActivity();

		switch (loaderId) {
			case 105:
				if (activity != null) {
					// The selection closes and reopens the parentheses the
					// resolver wraps around it to add the media type filter.
					retLoader = new CursorLoader(activity,
							MusicFileHelper.FILES_URI, null,
							"title LIKE ?  OR _display_name LIKE ?  OR artist LIKE ?  OR album LIKE ?  OR composer LIKE ?  OR name LIKE ? )  AND (mime_type NOT NULL  AND media_type = 2",
							new String[] { "%" + query + "%", "%" + query + "%",
									"%" + query + "%", "%" + query + "%",
									"%" + query + "%", "%" + query + "%" },
							"title COLLATE LOCALIZED ASC LIMIT 5");
				}
		}

		// Null when the id is unknown or the fragment is detached.
		return retLoader;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.content
	 * .Loader)
	 */
	@Override
	public void onLoaderReset(Loader loader) {
		adapter.swapCursor(null);
		resetResults();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.seldedex.search.core.suggestions.SuggestionQueryListener#onQueryChanged(java.lang.String)
	 */
  @Override
  public final void onQueryChanged(String newQuery) {
    Activity activity = getActivity();
    if (activity != null) {
      if (SuggestionSettingsStore.getInstance(activity, analyticsTracker).hasEnabledSuggestions()) {
        // Must be stored before restartLoader, because onCreateLoader reads this field and ignores
        // the args.
        this.query = newQuery;
        // Prepare the query string
        Bundle args = new Bundle();
        args.putString("SearchTerm", this.query);
        // Restart the loader with the new search term.
        LoaderManager lm = activity.getLoaderManager();

        if (lm != null) {
          lm.restartLoader(105, args, this);
        }
      }
    }

  }

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.seldedex.search.core.suggestions.SuggestionQueryListener#reset()
	 */
	@Override
	public final void reset() {
		// Stop any pending query/s.
		Activity activity = getActivity();
		if (activity != null) {
			LoaderManager lm = activity.getLoaderManager();
			if (lm != null) {
				// Drops any load in flight, so the last stored query does not run again.
				lm.destroyLoader(105);
			}
		}
		resetResults();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		Cursor cursor = (Cursor) adapter.getItem(position);

		// DATA must be non-null, because new File(null) throws.
		String filePath = cursor.getString(cursor
				.getColumnIndex(MediaStore.Files.FileColumns.DATA));
		final String mimeType = cursor
				.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
		final String id = cursor.getString((cursor
				.getColumnIndex(MediaStore.Files.FileColumns._ID)));

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(
				MusicFileHelper.FILES_URI, id));
		// setDataAndType replaces the content URI given to the constructor. The viewer receives a
		// file URI for the path, typed with the row's MIME type.
		intent.setDataAndType(Uri.fromFile(new File(filePath)), mimeType);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Lets the chosen viewer read the data URI without holding its own storage permission.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);

		Activity activity = getActivity();
		if (activity != null) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			// funnelId stays null until onQuerySubmitted has been called.
			paramMap.put("funnelId", funnelId);
			paramMap
					.put("funnelStep", FunnelStepType.SEARCH_TRIGGER.toString());
			paramMap.put("searchInputSource",
					SearchInputSource.SEARCH_SUGGESTIONS_MUSIC.toString());
			analyticsTracker.logEvent(activity, EventType.SearchStep, paramMap);
		}
	}

	/* (non-Javadoc)
	 * @see com.seldedex.search.core.suggestions.SuggestionSearchListener#onQuerySubmitted(java.lang.String)
	 */
	@Override
	public final void onQuerySubmitted(String funnelId) {
		this.funnelId = funnelId;
	}
}
