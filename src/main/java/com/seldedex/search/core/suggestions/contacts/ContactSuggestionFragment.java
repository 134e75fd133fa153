/*
 * Shows up to five contacts that match the current search term as one section of a suggestion
 * list. A query change stores the term and restarts loader 100, which queries the contacts filter
 * URI with the encoded term and a row limit. onLoadFinished swaps the cursor into a
 * SimpleCursorAdapter, shows the title and sizes the list, or collapses it when there are no rows,
 * then reports the count to resultsListener. ContactViewBinder fills each row's icon with a photo,
 * a viewer's icon or a default drawable. Tapping a row opens the contact and logs a search step
 * under the funnel id last given to onQuerySubmitted.
 */
package com.seldedex.search.core.suggestions.contacts;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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

public class ContactSuggestionFragment
        extends Fragment
        implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, SuggestionQueryListener,
        SuggestionSearchListener {
    private static final String TAG = ContactSuggestionFragment.class.getSimpleName();
    
    /**
     * Static and shared by every instance. It must be assigned before onQueryChanged or
     * onItemClick run, because both use it directly.
     */
    public static AnalyticsLogger analytics;
    
    /**
     * Clears the rows, hides the title, collapses the list and reattaches the adapter through a
     * SwingBottomInAnimationAdapter. Needs onCreateView to have run.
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
    
    private SimpleCursorAdapter adapter;
    private ListView suggestionListView;
    private String searchTerm;
    private TextView sectionTitleView;
    /**
     * Scratch slot that ContactViewBinder writes for each icon it binds. It holds only the most
     * recently bound drawable.
     */
    Drawable contactPhoto;
    
    /**
     * Receives this section's row count under the key CONTACTS_ID after each load. While it is
     * null, nothing is reported.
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
        
        sectionTitleView = (TextView) rootView.findViewById(R.id.section_text_view);
        sectionTitleView.setText(this.getText(R.string.contacts_title));
        
        suggestionListView = (ListView) rootView.findViewById(R.id.suggestion_list_view);
        suggestionListView.setSelector(R.drawable.custom_listview_item_selector);
        suggestionListView.setOnItemClickListener(this);
        
        LoaderManager lm = null;
        Activity activity = this.getActivity();
        if (activity != null) {
            lm = activity.getLoaderManager();
        }
        
        activity = this.getActivity();
        if (activity != null) {
            
            adapter = new SimpleCursorAdapter(activity,
                    R.layout.search_result_item,
                    null,
                    ContactProjection.fromColumns,
                    new int[] { R.id.tv_search_result_title,
                            R.id.search_result_listitem_type_icon },
                    0);
            
            // The binder needs the activity for its content resolver and package manager, which it
            // uses when loading row icons.
            adapter.setViewBinder(new ContactViewBinder(this, activity));
        }
        // The list gets its adapter and the title stays hidden until a load returns rows.
        resetResults();
        if (lm != null && searchTerm != null) {
            // Loader id 100 names this section's query and must match the id used in every other
            // loader call here. Before any term is set there is nothing to search for. Started once
            // the adapter exists, because a loader that already holds data delivers it at once.
            lm.initLoader(100, null, this);
        }
        
        return rootView;
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Activity activity = this.getActivity();

        // Any other id, or a detached fragment, yields null. The term comes from the field rather
        // than the bundle argument.
        if ((id == 100) && (activity != null)) {
            
            // The term is URI-encoded into one path segment of the filter URI, so ann lee becomes
            // ann%20lee and the provider does the matching.
            Uri baseUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
                    Uri.encode(searchTerm));
            
            // The query string limit=5 caps the provider's result at five rows. Because of this,
            // the loader passes no selection.
            Uri contactUri = baseUri.buildUpon().encodedQuery("limit=5").build();
            
            CursorLoader loader = new CursorLoader(activity,
                    contactUri,
                    ContactProjection.contactProjection,
                    null,
                    null,
                    ContactProjection.sortOrder);
            
            return loader;
        }
        
        return null;
    }
    
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        
        if (loader.getId() == 100) {
            // swapCursor does not close the previous cursor, because the loader owns the cursors
            // it delivers.
            adapter.swapCursor(cursor);
            
            if (!adapter.isEmpty()) {
                sectionTitleView.setVisibility(View.VISIBLE);
                ListViewHelper.fitListViewToContent(suggestionListView);
            } else {
                // An empty result hides the title and collapses the list again.
                resetResults();
            }
            
            if (resultsListener != null) {
                // After resetResults the adapter holds no cursor, so an empty load reports 0.
                resultsListener.onSectionResults("CONTACTS_ID", adapter.getCount());
            }
        }
    }
    
    @Override
    public void onLoaderReset(Loader loader) {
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
                // restartLoader drops any earlier load and calls onCreateLoader again, which reads
                // the searchTerm just stored.
                lm.restartLoader(100, bundle, this);
            }
        }
    }
    
    @Override
    public final void reset() {
        Activity activity = this.getActivity();
        if (activity != null) {
            LoaderManager lm = activity.getLoaderManager();
            if (lm != null) {
                // Drops any load in flight, so the stored term is not searched again, and clears
                // the list at once.
                lm.destroyLoader(100);
            }
        }
        resetResults();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        
        Cursor cursor = (Cursor) adapter.getItem(position);
        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Column 0 is _ID, read as text and appended to CONTENT_URI; for example, id 42 gives the
        // URI for contact 42.
        String id = String.valueOf(cursor.getString(0));
        
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
        
        intent.setData(contactUri);
        // NO_HISTORY keeps the contact viewer out of the back stack. NEW_TASK starts it in its own
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        
        // Logging happens after the viewer is launched, and only while the fragment is still
        // attached.
        Activity activity = this.getActivity();
        if (activity != null) {
            // create the map of event properties
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("funnelId", funnelId);
            properties.put("funnelStep", FunnelStepType.SEARCH_TRIGGER.toString());
            properties.put("searchInputSource", SearchInputSource.SEARCH_SUGGESTIONS_CONTACTS.toString());
            
            analytics.logEvent(activity, EventType.SearchStep, properties);
        }
    }
    
    @Override
    public final void onQuerySubmitted(String queryId) {
        // The stored id tags every later tap's analytics event until the next submission.
        funnelId = queryId;
    }
}
