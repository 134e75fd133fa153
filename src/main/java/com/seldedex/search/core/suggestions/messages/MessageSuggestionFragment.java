package com.seldedex.search.core.suggestions.messages;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

/**
 * A fragment used to display messages suggestions.
 *
 *
 */
public class MessageSuggestionFragment extends Fragment implements
    LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener,
    SuggestionQueryListener, SuggestionSearchListener {
  /**
   * Holds the tracker shared by every instance; it is set through setAnalyticsTracker and used by
   * onQueryChanged and onItemClick.
   */
  private static final String TAG = MessageSuggestionFragment.class.getSimpleName();

  private static AnalyticsLogger analyticsTracker;

  private SimpleCursorAdapter adapter;

  private ListView listView;

  private String query;

  public SuggestionDataListener resultListener;

  private String funnelId;

  /*
   * (non-Javadoc)
   *
   * @see
   * android.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.content
   * .Loader, java.lang.Object)
   */
  @Override
  public void onLoadFinished(Loader loader, Object data) {
    // The loader for id 103 is a CursorLoader, so its result is always a Cursor.
    Cursor cursor = (Cursor) data;

    switch (loader.getId()) {
      case 103:

        // swapCursor returns the old cursor without closing it, so the loader keeps ownership of
        // every cursor it delivers.
        adapter.swapCursor(cursor);
        if (!adapter.isEmpty()) {
          sectionTitle.setVisibility(View.VISIBLE);
          ListViewHelper.fitListViewToContent(listView);
        } else {
          // An empty result hides the section title and collapses the list instead of leaving an
          // empty header on screen.
          resetResults();
        }
        // The listener hears the count even when it is zero, so it can drop this section.
        if(resultListener != null) {
          resultListener.onSectionResults("MESSAGES_ID", adapter.getCount());
        }
    }

  }

  /**
   * Must be called before any query or click, because onQueryChanged and onItemClick use this
   * tracker.
   */
  public static void setAnalyticsTracker(AnalyticsLogger analyticsLogger) {
    MessageSuggestionFragment.analyticsTracker = analyticsLogger;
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
    // attachToRoot is false; the fragment manager adds the returned view to the container itself.
    View view = inflater.inflate(
        R.layout.fragment_suggestions, container, false);
    sectionTitle = (TextView) view.findViewById(R.id.section_text_view);
    sectionTitle.setText(getText(R.string.messages_title));
    listView = (ListView) view
        .findViewById(R.id.suggestion_list_view);
    listView.setSelector(R.drawable.custom_listview_item_selector);
    listView.setOnItemClickListener(this);
    // Initialize the loader if necessary.
    LoaderManager lm = null;
    if (getActivity() != null) {
      lm = getActivity().getLoaderManager();
    }
    // Create an empty adapter as we don't select results to populate
    // data into the list view.
    Activity activity = getActivity();
    if (activity != null) {
      // The adapter starts with a null cursor and gets rows only through swapCursor.
      // onLoadFinished and onLoaderReset dereference it, so it must exist before a result arrives.
      adapter = new SimpleCursorAdapter(activity,
          R.layout.search_result_message_item, null, SmsQuery.FROM_COLUMNS,
          new int[] { R.id.tv_message_title,
              R.id.tv_message_subtitle,
              R.id.search_result_listitem_type_icon }, 0);
      // The binder fills the title and icon views. Columns it does not handle fall back to the
      // adapter's default text binding.
      MessageViewBinder viewBinder = new MessageViewBinder(this, activity);
      adapter.setViewBinder(viewBinder);
    }
    // The list gets its adapter and the title stays hidden until a load returns rows.
    resetResults();
    if (lm != null && query != null) {
      // Initialize the loader to load search results; before any term is set there is nothing
      // to search for. Started once the adapter exists, because a loader that already holds
      // data delivers it at once.
      lm.initLoader(103, null, this);
    }

    return view;
  }

  /**
   * Clears rows, hides the title and collapses the list. The list view receives the adapter only
   * here, wrapped in a SwingBottomInAnimationAdapter.
   */
  private void resetResults() {
    if(adapter != null) {
      adapter.swapCursor(null);
      adapter.notifyDataSetInvalidated();
    }

    // This line and the list calls after it need onCreateView to have run, because sectionTitle
    // and listView are assigned there.
    sectionTitle.setVisibility(View.GONE);
    ListViewHelper.collapseListView(listView);
    listView.invalidateViews();
    listView.requestLayout();
    if(adapter != null) {
      AnimationAdapter suggestionListAdapter = new SwingBottomInAnimationAdapter(adapter);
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
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Loader<Cursor> cursorLoader = null;

    Activity activity = getActivity();

    switch (id) {
      case 103:
        if (activity != null) {
          // All six LIKE placeholders take the same pattern, the term as typed wrapped in %, so
          // "a b" is matched as "%a b%".
          cursorLoader = new CursorLoader(activity,
              SmsQuery.CONTENT_URI,
              SmsQuery.PROJECTION,
              "person LIKE ?  OR address LIKE ?  OR date LIKE ?  OR type LIKE ?  OR subject LIKE ?  OR body LIKE ? ",
              new String[] { "%" + query + "%",
                  "%" + query + "%",
                  "%" + query + "%",
                  "%" + query + "%",
                  "%" + query + "%",
                  "%" + query + "%" },
              "date COLLATE LOCALIZED ASC LIMIT 5");
        }
    }

    // Null when the id is unknown or the fragment is detached.
    return cursorLoader;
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
		public final void onQueryChanged(String query) {
			Activity activity = getActivity();
			if(activity != null) {
				// When no suggestion type is enabled, the query is not stored and the loader is
				// not restarted, so earlier results stay on screen.
				if (SuggestionSettingsStore.getInstance(activity, analyticsTracker).hasEnabledSuggestions()) {
				    // Must be set before restartLoader, because onCreateLoader reads this field
				    // and never looks at the args bundle.
				    this.query = query;
				    // Prepare the query string
				    Bundle args = new Bundle();
				    args.putString("SearchTerm", this.query);
				    // Restart the loader with the new search term.
				    LoaderManager lm = activity.getLoaderManager();
				    
					if(lm != null) {
						lm.restartLoader(103, args,
									     this);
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
				// destroyLoader drops any load in flight, so the last query does not run again.
				lm.destroyLoader(103);
			}
		}
		// Clears the view straight away.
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
  public void onItemClick(AdapterView<?> l, View v, int position, long id) {
    // Get the Cursor
    Cursor cursor = (Cursor) adapter.getItem(position);

    // Read the message fields from the selected row.
    final String _id = String.valueOf(cursor.getString(cursor
        .getColumnIndex("_id")));
    // String.valueOf turns a null column into the text "null".
    final String threadId = String.valueOf(cursor.getString(cursor
        .getColumnIndex("thread_id")));
    final String address = String.valueOf(cursor.getString(cursor
        .getColumnIndex("address")));
    final String body = String.valueOf(cursor.getString(cursor
  			        .getColumnIndex("body")));

    // Before KitKat this opens the conversation thread. From KitKat on it opens a compose screen
    // addressed to the row's sender.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      Intent intent = new Intent(Intent.ACTION_VIEW,
          Uri.withAppendedPath(SmsQuery.THREAD_URI, threadId));
      // Build the intent uri with the selected row Uri

      Uri selectedUri = Uri.withAppendedPath(SmsQuery.THREAD_URI,
          threadId);

      intent.setData(selectedUri);
      intent.putExtra("_id", _id);
      intent.putExtra("thread_id", threadId);
      intent.putExtra("address", address);

      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.setDataAndType(selectedUri, "vnd.android-dir/mms-sms");
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    } else {
      Intent intent = new Intent(Intent.ACTION_SENDTO);
      // The address is URI-encoded, so "+1 555" becomes "sms:%2B1%20555".
      intent.setData(Uri.parse("sms:"+Uri.encode(address)));
      startActivity(intent);
    }
    
    Activity activity = getActivity();
	if (activity != null) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// funnelId stays null until onQuerySubmitted has been called.
		paramMap.put("funnelId", funnelId);
		paramMap.put("funnelStep",
				FunnelStepType.SEARCH_TRIGGER.toString());
		paramMap.put("searchInputSource",
				SearchInputSource.SEARCH_SUGGESTIONS_MESSAGES.toString());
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
