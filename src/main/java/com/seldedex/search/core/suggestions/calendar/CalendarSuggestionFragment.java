/*
 * Shows up to five calendar events that match the current search term as one section of a
 * suggestion list. A query change stores the term and restarts loader 102, whose CursorLoader
 * matches the term against title, description, location and organizer. onLoadFinished swaps the
 * cursor into a SimpleCursorAdapter, shows the section title and sizes the list, or collapses it
 * when there are no rows, then reports the row count to resultsListener. Tapping a row opens the
 * event with its start and end times and logs a search step under the funnel id last given to
 * onQuerySubmitted. The adapter and views are created in onCreateView, and the callbacks that
 * touch them need it to have run.
 */
package com.seldedex.search.core.suggestions.calendar;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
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

import java.util.HashMap;

public class CalendarSuggestionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, SuggestionQueryListener, SuggestionSearchListener {
    private static final String	TAG	= CalendarSuggestionFragment.class.getSimpleName();
	
    /**
     * Static, so it is shared by every instance. It must be assigned before onQueryChanged or
     * onItemClick run, because both pass or call it directly.
     */
    public static AnalyticsLogger analytics;
    
    private SimpleCursorAdapter adapter;
	private ListView suggestionListView;
	/**
	 * Written by onQueryChanged and read by onCreateLoader. It is null until the first query
	 * change, and in that state onCreateView does not start a load.
	 */
	private String searchTerm;
	private TextView sectionTitleView;
	
	/**
	 * Receives this section's row count under the key EVENTS_ID after each load. While it is null,
	 * no count is reported.
	 */
	public SuggestionDataListener resultsListener = null;
	/**
	 * Written by onQuerySubmitted and sent with each tap's analytics event. It is null until a
	 * query has been submitted.
	 */
	private String funnelId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_suggestions, container, false);
		
		sectionTitleView = (TextView)rootView.findViewById(R.id.section_text_view);
		sectionTitleView.setText(this.getText(R.string.calendar_events_title));
		
		suggestionListView = (ListView)rootView.findViewById(R.id.suggestion_list_view);
		suggestionListView.setSelector(R.drawable.custom_listview_item_selector);
		suggestionListView.setOnItemClickListener(this);
		
		LoaderManager lm = null;
		Activity activity = this.getActivity();
		if(activity != null) {
			lm = activity.getLoaderManager();
		}

		activity = this.getActivity();
		if(activity != null) {
			
			// The binder handles the _ID icon view and returns false for the title, so the
			// adapter's default binding sets the title text.
			adapter = new SimpleCursorAdapter(activity,
                    R.layout.search_result_item,
	                null,
	                new String[] {CalendarContract.Events.TITLE, BaseColumns._ID},
	                new int [] { R.id.tv_search_result_title, R.id.search_result_listitem_type_icon },
	                0);
			
            adapter.setViewBinder(new CalendarViewBinder(this));
		}
		// The list gets its adapter and the title stays hidden until a load returns rows.
		resetResults();
		if(lm != null && searchTerm != null) {
			// Loader id 102 names this section's query; onCreateLoader, onLoadFinished,
			// onQueryChanged and reset all test or pass the same id, so they must change together.
			// Before any term is set there is nothing to search for. Started once the adapter
			// exists, because a loader that already holds data delivers it to onLoadFinished at once.
			lm.initLoader(102, null, this);
		}

		return rootView;
	}
	
	/**
	 * Clears the rows, hides the section title and collapses the list, then reattaches the adapter
	 * through a SwingBottomInAnimationAdapter bound to the list. The views are used without null checks, so
	 * this needs onCreateView to have run.
	 */
	private void resetResults() {
		// The adapter stays null if onCreateView ran while the fragment was detached.
		if (adapter != null) {
			adapter.swapCursor(null);
			adapter.notifyDataSetInvalidated();
		}

		sectionTitleView.setVisibility(View.GONE);

		ListViewHelper.collapseListView(suggestionListView);

		suggestionListView.invalidateViews();
        suggestionListView.requestLayout();

		if (adapter != null) {
			AnimationAdapter wrapper = new SwingBottomInAnimationAdapter(adapter);
			wrapper.setAbsListView(suggestionListView);
			suggestionListView.setAdapter(wrapper);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		Activity activity = this.getActivity();
		// Any other id, or a detached fragment, yields null. The SearchTerm bundle from
		// onQueryChanged is not read; the term comes from the field set just before restartLoader.
		if ((id == 102) && (activity != null)) {
			
			CursorLoader loader = new CursorLoader(activity,
					CalendarContract.Events.CONTENT_URI,
					CalendarConstants.eventProjection,
					"title LIKE ?  OR description LIKE ?  OR eventLocation LIKE ?  OR organizer LIKE ? ",
					new String[] { "%" + this.searchTerm + "%", "%" + this.searchTerm + "%", "%" + this.searchTerm + "%", "%" + this.searchTerm + "%" },
					CalendarContract.Events.TITLE + " COLLATE LOCALIZED ASC LIMIT 5");
			return loader;
		}

		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Only this section's loader is handled; results from other ids are ignored.
		if(loader.getId() == 102) {
			// swapCursor does not close the previous cursor, because the loader owns the cursors
			// it delivers.
			adapter.swapCursor(cursor);
			if(!adapter.isEmpty()) {
				sectionTitleView.setVisibility(View.VISIBLE);
				ListViewHelper.fitListViewToContent(suggestionListView);
			} else {
				// An empty result hides the title and collapses the list again.
				resetResults();
			}
			
			if(resultsListener != null) {
				// After resetResults the adapter holds no cursor, so an empty load reports 0.
				resultsListener.onSectionResults("EVENTS_ID", adapter.getCount());
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The loader is about to close its cursor, so the adapter must stop using it first.
		adapter.swapCursor(null);
		resetResults();
	}

	@Override
	public final void onQueryChanged(String newTerm) {
		Activity activity = this.getActivity();
		// When suggestions are disabled the term is not stored and no load starts, so the list
		// keeps its previous rows.
		if (activity != null && SuggestionSettingsStore.getInstance(activity, analytics).hasEnabledSuggestions()) {
			this.searchTerm = newTerm;
			Bundle bundle = new Bundle();
			bundle.putString("SearchTerm", searchTerm);
			
			LoaderManager lm = activity.getLoaderManager();
			if (lm != null) {
				// restartLoader drops any earlier load and calls onCreateLoader again, which picks
				// up the searchTerm just stored.
				lm.restartLoader(102, bundle, this);
			}
		}
	}

	@Override
	public final void reset() {
		Activity activity = this.getActivity();
		if (activity != null) {
			LoaderManager lm = activity.getLoaderManager();
			if (lm != null) {
				// Drops any load in flight, so the stored term is not searched again, and clears the
				// list right away.
				lm.destroyLoader(102);
			}
		}
		resetResults();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Cursor cursor =(Cursor)adapter.getItem(position);
		
		// The cursor comes from eventProjection, whose eight columns put DTSTART at index 6 and
		// DTEND at index 7.
		long beginTime = cursor.getLong(cursor.getColumnCount()-2);
		long endTime = cursor.getLong(cursor.getColumnCount()-1);
		
		Uri calUri = null;
		// Column 0 is _ID. CalendarContract arrived in API 14, so older platforms build the URI
		// from the literal eventsUri instead.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			calUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, cursor.getLong(0));
		} else {
			calUri = ContentUris.withAppendedId(CalendarConstants.eventsUri, cursor.getLong(0));
		}
		Intent intent = new Intent(Intent.ACTION_VIEW)
        .setData(calUri);
		// NO_HISTORY keeps the viewer out of the back stack once the user leaves it. NEW_TASK
		// starts it in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The begin and end extras tell the calendar app which occurrence times to show for the
		// event.
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime);
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
		this.startActivity(intent);
		
		// Logging happens after the viewer is launched, and only while the fragment is still
		// attached.
		Activity activity = this.getActivity();
		if (activity != null) {
			// create the map of event properties
			HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("funnelId", funnelId);
			properties.put("funnelStep", FunnelStepType.SEARCH_TRIGGER.toString());
			properties.put("searchInputSource", SearchInputSource.SEARCH_SUGGESTIONS_EVENTS.toString());
			
			analytics.logEvent(activity, EventType.SearchStep, properties);
		}
	}
	
	@Override
	public final void onQuerySubmitted(String queryId) {
		// The stored id tags every later tap's analytics event until the next submission.
		funnelId = queryId;
	}
}
