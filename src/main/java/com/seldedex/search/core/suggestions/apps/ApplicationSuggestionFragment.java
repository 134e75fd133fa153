/*
 * Shows up to five installed apps whose names contain the typed query, as one section of the
 * search suggestions, and launches the app the user taps. onQueryChanged stores the term and
 * restarts loader 101. onCreateLoader turns the stored term into a CursorLoader on the apps
 * content provider, and onLoadFinished swaps the resulting cursor into the adapter, shows or hides
 * the section, and reports the row count to resultsListener. onCreateView must run before any
 * result arrives, because clearResults and onLoadFinished use the views and adapter it builds.
 * onQuerySubmitted stores the funnel id that onItemClick later logs with the launch.
 */
package com.seldedex.search.core.suggestions.apps;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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
import com.seldedex.search.core.util.ListViewHelper;

import java.util.HashMap;

public class ApplicationSuggestionFragment
        extends Fragment
        implements
            LoaderManager.LoaderCallbacks,
            AdapterView.OnItemClickListener,
            SuggestionQueryListener,
            SuggestionSearchListener {

    static final String TAG = ApplicationSuggestionFragment.class.getSimpleName();

    /**
     * Static and assigned from outside. It is passed to SuggestionSettingsStore in onQueryChanged
     * and used for logging in onItemClick.
     */
    public static AnalyticsLogger analytics;
    /**
     * Optional. When set, it receives the section row count after every finished load, including a
     * count of zero.
     */
    public SuggestionDataListener resultsListener;

    private TextView sectionTextView;
    private ListView suggestionListView;

    /**
     * Adapter for the Suggestion Lists
     */
    private SimpleCursorAdapter adapter;
    /**
     * Stays null until onQueryChanged runs with suggestions enabled, and onCreateView only starts
     * the loader once it is set. onCreateLoader reads this field, so it must hold the new term
     * before restartLoader is called.
     */
    private String searchTerm;
    /**
     * Stays null until onQuerySubmitted runs. A null value is still put into the HashMap in
     * onItemClick.
     */
    private String funnelId;

    /**
     * The loader manager delivers each cursor here. Results for any loader id other than 101 are
     * ignored.
     */
    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        final Cursor cursor = (Cursor) data;
        switch (loader.getId()) {
            case 101:
                adapter.swapCursor(cursor);
                if (!adapter.isEmpty()) {
                    sectionTextView.setVisibility(View.VISIBLE);
                    // The list is sized to its rows, so the section takes only the height of its
                    // matches.
                    ListViewHelper.fitListViewToContent(suggestionListView);
                }
                else {
                    clearResults();
                }
                if (resultsListener != null) {
                    // The count is read after the swap. An empty result therefore reports 0, which
                    // lets the listener tell that this section has nothing to show.
                    resultsListener.onSectionResults("APPS_ID", adapter.getCount());
                }
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the framework, which adds the returned view
        // to the container itself.
        final View view = inflater.inflate(R.layout.fragment_suggestions, container, false);

        // Find section title placeholder and set it
        sectionTextView = (TextView)view.findViewById(R.id.section_text_view);
        sectionTextView.setText(getText(R.string.apps_title));

        suggestionListView = (ListView)view.findViewById(R.id.suggestion_list_view);
        suggestionListView.setSelector(R.drawable.custom_listview_item_selector);
        suggestionListView.setOnItemClickListener(this);

        // Without an activity no adapter is created. clearResults then leaves the list without an
        // adapter.
        final Activity activity1 = getActivity();
        if (activity1 != null) {
            // The columns we want to display in the list
            final String[] columns = new String[] {
                    "APP_NAME",
                    "_id"
            };
            
            // The corresponding resources to bind those columns to
            final int[] to = new int[] {
                    R.id.tv_search_result_title,
                    R.id.search_result_listitem_type_icon
            };
            
            // Instantiate SimpleCursorAdapter.
            adapter = new SimpleCursorAdapter(activity1,
                                              R.layout.search_result_item,
                                              null,
                                              columns,
                                              to,
                                              0);

            // The binder fills the icon view from the package manager, so the _id column mapped to
            // it is never shown as text.
            adapter.setViewBinder(new IconViewBinder(this, activity1));
        }

        // The list gets its adapter and the title stays hidden until a load returns rows.
        clearResults();

        // Started after the adapter exists, because a loader that already holds data delivers it
        // to onLoadFinished at once. Before any term is set there is nothing to search for.
        final Activity activity = getActivity();
        final LoaderManager loaderManager = activity != null ? activity.getLoaderManager() : null;
        if (loaderManager != null && searchTerm != null) {
            loaderManager.initLoader(101, null, this);
        }
        
        return view;
    }

    /**
     * Empties the adapter, hides the title and collapses the list. It then wraps the adapter in a
     * new bottom swing-in animation adapter and sets that on the list. It dereferences both views,
     * so it must not run before onCreateView.
     */
    private void clearResults() {
        if (adapter != null) {
            adapter.swapCursor(null);
            adapter.notifyDataSetInvalidated();
        }
        sectionTextView.setVisibility(View.GONE);
        ListViewHelper.collapseListView(suggestionListView);
        suggestionListView.invalidateViews();
        suggestionListView.requestLayout();
        if (adapter != null) {
            // A new wrapper is built on every call, so rows that show after a clear animate in
            // again.
            final com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter listAdapter = new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(adapter);
            listAdapter.setAbsListView(suggestionListView);
            suggestionListView.setAdapter(listAdapter);
        }
    }

    /**
     * Only id 101 with an attached activity gets a loader. In every other case null is returned.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        Loader<Cursor> loader = null;
        final Activity activity = getActivity();
        if (id == 101 && activity != null) {
            // The term is wrapped in wildcards, so "cal" becomes "%cal%". SQLite LIKE ignores
            // ASCII case, so this matches "Calculator". Rows come sorted by lower-cased name and
            // are capped at five.
            loader = new CursorLoader(activity,
                                      Uri.parse("content://"
                                              + getResources().getString(R.string.apps_contentprovider_authority)
                                              + "/app"),
                                      AppsContentProvider.PROJECTION,
                                      "APP_NAME LIKE ? ",
                                      new String [] { "%" + searchTerm + "%"},
                                      "lower(APP_NAME) ASC LIMIT 5");
        }
        return loader;
    }

    /**
     * When the loader is torn down, the old cursor is released and the section is hidden.
     */
    @Override
    public void onLoaderReset(final Loader loader) {
        adapter.swapCursor(null);
        clearResults();
    }

    /**
     * Runs for each change of the query text. Nothing happens while the fragment is detached or
     * when no suggestions are enabled, and in that case the previous term stays stored.
     */
    @Override
    public final void onQueryChanged(final String query) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final SuggestionSettingsStore suggSettingStore =
                SuggestionSettingsStore.getInstance(activity, analytics);
        if (suggSettingStore.hasEnabledSuggestions()) {
            searchTerm = query;
            final Bundle bundle = new Bundle();
            // onCreateLoader ignores this bundle and reads the searchTerm field instead.
            bundle.putString("SearchTerm", searchTerm);
            final LoaderManager loaderManager = activity.getLoaderManager();
            if (loaderManager != null) {
                // restartLoader drops any load still running, so only the newest term produces a
                // result.
                loaderManager.restartLoader(101, bundle, this);
            }
        }
    }

    /**
     * Any load in flight is dropped, so the last stored term is not searched again, and
     * clearResults empties the view at once.
     */
    @Override
    public final void reset() {
        final Activity activity = getActivity();
        final LoaderManager loaderManager = activity != null ? activity.getLoaderManager() : null;
        if (loaderManager != null) {
            loaderManager.destroyLoader(101);
        }
        clearResults();
    }

    /**
     * Launches the tapped app and then logs a search step. If no launch intent can be found,
     * nothing is started and nothing is logged.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent,
                            final View view,
                            final int position,
                            final long id) {
        // The adapter returns its cursor moved to the tapped row, so the column read below belongs
        // to that row.
        final Cursor selectedAppCursor = (Cursor)adapter.getItem(position);
        // Column 2 of the projection holds the package
        final String packageString =
                selectedAppCursor.getString(2);
        // Only the text before the first colon is kept: "com.example.app:extra" becomes
        // "com.example.app", and a value with no colon stays whole.
        final String packageName = packageString.split(":")[0];
        final Activity activity = getActivity();
        Intent intent = null;
        if (activity != null) {
            final PackageManager pm = activity.getPackageManager();
            intent = pm != null ? pm.getLaunchIntentForPackage(packageName) : null;
        }

        if (intent != null) {
            final Intent newIntent = new Intent(intent);
            // setFlags replaces every flag on the copied intent. The app therefore opens in its
            // own task, and that task is reset where needed.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                               Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(newIntent);
            if (activity != null) {
                final HashMap<String, String> searchStepValues = new HashMap<String, String>();
                searchStepValues.put("funnelId", this.funnelId);
                searchStepValues.put("funnelStep", FunnelStepType.SEARCH_TRIGGER.toString());
                searchStepValues.put("searchInputSource",
                        SearchInputSource.SEARCH_SUGGESTIONS_APPS.toString());
                analytics.logEvent(activity, EventType.SearchStep, searchStepValues);
            }
        }
    }

    /**
     * Stores the funnel id of the submitted query for the next launch log.
     */
    @Override
    public final void onQuerySubmitted(final String funnelId) {
        this.funnelId = funnelId;
    }
}
