/*
 * Shows a titled list section of up to five non-media files from the external MediaStore files
 * table whose title, display name or MIME type contains the typed text. onQueryChanged stores the
 * term and restarts loader 104. onCreateLoader turns that stored term into a CursorLoader, and
 * onLoadFinished swaps the cursor into the adapter, shows or collapses the section and reports the
 * row count to listener. clearSuggestions is the one path that empties and hides the section; it
 * runs after the view is built, on empty results, on loader reset and from reset(). Tapping a row
 * opens the file in an external viewer and logs a search step that carries the id from
 * onQuerySubmitted, while DocumentViewBinder draws the rows.
 */
package com.seldedex.search.core.suggestions.documents;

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
import com.seldedex.search.core.util.ListViewHelper;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.io.File;
import java.util.HashMap;

/**
 * The raw LoaderCallbacks type is why onLoadFinished takes an Object and casts it to Cursor.
 */
public class DocumentSuggestionFragment
    extends Fragment
    implements LoaderManager.LoaderCallbacks,
    AdapterView.OnItemClickListener, SuggestionQueryListener, SuggestionSearchListener
{

    /**
     * Static, so one logger serves every instance. onItemClick calls it without a null check, so
     * it has to be assigned before a row is tapped.
     */
    public static AnalyticsLogger analytics = null;

    static final String TAG = DocumentSuggestionFragment.class.getSimpleName();

    /**
     * Assigned by the owner; while it is null, result counts are not reported anywhere.
     */
    public SuggestionDataListener listener;

    private ListView listView;
    private SimpleCursorAdapter adapter;
    /**
     * Last term accepted by onQueryChanged. onCreateLoader reads this field, not the loader args,
     * so it must be set before a load starts; it is null until then, which onCreateView checks.
     */
    private String searchTerm;
    private String funnelId;
    private TextView sectionTitle;

    /**
     * The Document Suggestion Fragment contructor.
     */
    public DocumentSuggestionFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View view = inflater.inflate(
            R.layout.fragment_suggestions, container, false);

        sectionTitle = (TextView) view
            .findViewById(R.id.section_text_view);
        sectionTitle.setText(getText(R.string.documents_title));

        listView = (ListView) view.findViewById(R.id.suggestion_list_view);
        listView.setSelector(R.drawable.custom_listview_item_selector);
        listView.setOnItemClickListener(this);

        Activity activity = getActivity();
        LoaderManager loaderManager = activity != null ? activity.getLoaderManager() : null;

        activity = getActivity();
        if (activity != null)
        {
            // The from/to arrays tie title to the title view and _ID to the icon view, but
            // DocumentViewBinder replaces both bindings and reads other columns of the row. Flags
            // 0 registers no content observer, so fresh data arrives only through the loader.
            adapter = new SimpleCursorAdapter(
                activity,
                R.layout.search_result_item,
                null,
                new String[] { "title",
                    MediaStore.Files.FileColumns._ID },
                new int[] { R.id.tv_search_result_title,
                    R.id.search_result_listitem_type_icon },
                0);
            adapter.setViewBinder(new DocumentViewBinder(this, activity));
        }
        // The list gets its adapter and the title stays hidden until a load returns rows.
        clearSuggestions();
        if (loaderManager != null && searchTerm != null)
        {
            // Loaders live in the activity's LoaderManager, so 104 must differ from ids other
            // suggestion fragments use there (106 for images). It must also match every other 104
            // in this class. Before any term is set there is nothing to search for. Started once
            // the adapter exists, because a loader that already holds data delivers it at once.
            loaderManager.initLoader(104,
                null, this);
        }

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Stays null for any id but 104, and when the fragment has no activity.
        Loader<Cursor> result = null;
        Activity activity = getActivity();

        switch (id)
        {
            case 104: {
                if (activity != null)
                {
                    // The selection has three parts joined by AND. First, the term matches title,
                    // display name or MIME type. Second, the MIME type is present, not generic
                    // binary, and not audio, video or image. Third, the type is not a zip-like
                    // application type and media_type is 0. All three placeholders get the same
                    // pattern, so the term tax becomes %tax% and matches 2019_tax.pdf by name. A %
                    // or _ typed by the user acts as a LIKE wildcard.
                    StringBuilder queryBuilder = new StringBuilder(
                        "title")
                        .append(" LIKE ? ")
                        .append(" OR ")
                        .append(MediaStore.Files.FileColumns.DISPLAY_NAME)
                        .append(" LIKE ? ")
                        .append(" OR ")
                        .append(MediaStore.Files.FileColumns.MIME_TYPE)
                        .append(" LIKE ? )")
                        .append(" AND ( ")
                        .append(MediaStore.Files.FileColumns.MIME_TYPE)
                        .append(" NOT NULL ").append(" AND ")
                        .append(MediaStore.Files.FileColumns.MIME_TYPE)
                        .append(" != 'application/octet-stream' ").append(" AND ")
                        .append(MediaStore.Files.FileColumns.MIME_TYPE)
                        .append(" NOT LIKE '%audio/%' ")
                        .append(" AND ")
                        .append(MediaStore.Files.FileColumns.MIME_TYPE)
                        .append(" NOT LIKE '%video/%' ")
                        .append(" AND ")
                        .append(MediaStore.Files.FileColumns.MIME_TYPE)
                        .append(" NOT LIKE ").append(" '%image/%' ) ").append(" AND (")
                        .append(MediaStore.Files.FileColumns.MIME_TYPE)
                        .append(" NOT LIKE ").append(" 'application/%zip%' ").append(" AND ")
                        .append(MediaStore.Files.FileColumns.MEDIA_TYPE)
                        .append(" = 0");

                    // A null projection returns all columns, which covers the DATA, MIME_TYPE and
                    // _ID reads in the binder and in onItemClick. LIMIT 5 rides on the sort order,
                    // capping the section at five rows in localized title order.
                    result = new CursorLoader(activity, DocumentUriHelper.CONTENT_URI,
                        null, queryBuilder.toString(),
                        new String[] { "%" + searchTerm + "%", "%" + searchTerm + "%",
                            "%" + searchTerm + "%" },
                        new StringBuilder("title")
                        .append(" COLLATE LOCALIZED ASC LIMIT 5").toString());
                }
            }
        }

        return result;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        int id = loader.getId();
        Cursor cursor = (Cursor) data;

        switch (id)
        {
            case 104: {
                // swapCursor leaves the previous cursor open, which is needed because the loader
                // owns and closes its cursors.
                adapter.swapCursor(cursor);

                if (!adapter.isEmpty())
                {
                    sectionTitle.setVisibility(View.VISIBLE);
                    ListViewHelper.fitListViewToContent(listView);
                }
                else
                {
                    // With no rows the section is hidden and collapsed, and the count reported
                    // below is 0.
                    clearSuggestions();
                }

                // Sent after every finished load, empty or not, so the listener always holds the
                // latest count for DOCS_ID.
                if (listener != null)
                {
                    listener.onSectionResults("DOCS_ID",
                        adapter.getCount());
                }

                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        // The loader is about to close its cursor, so the adapter lets go of it first.
        adapter.swapCursor(null);
        clearSuggestions();
    }

    /**
     * Needs onCreateView to have run, since sectionTitle and listView are used unchecked. adapter
     * is null when there was no activity at view creation; then only the views are hidden and
     * collapsed.
     */
    private void clearSuggestions()
    {
        // adapter empty means no suggestions -> close/hide the view
        if (adapter != null)
        {
            adapter.swapCursor(null);
            adapter.notifyDataSetInvalidated();
        }

        sectionTitle.setVisibility(View.GONE);
        ListViewHelper.collapseListView(listView);
        listView.invalidateViews();
        listView.requestLayout();

        if (adapter != null)
        {
            // Each clear installs a new animation wrapper around the same adapter on the list.
            AnimationAdapter wrapper = new SwingBottomInAnimationAdapter(adapter);
            wrapper.setAbsListView(listView);
            listView.setAdapter(wrapper);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // getItem moves the adapter's cursor to the tapped row and returns it, so the reads below
        // come from that row.
        Cursor cursor = (Cursor) adapter.getItem(position);
        String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        String type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
        String fileId = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));

        Uri data = Uri.withAppendedPath(DocumentUriHelper.CONTENT_URI, fileId);

        Intent openIntent = new Intent(Intent.ACTION_VIEW, data);
        openIntent.setDataAndType(Uri.fromFile(new File(filePath)), type);
        openIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // NO_HISTORY drops the viewer from the back stack once it is left, and the read grant goes
        // with the file URI. If nothing handles this MIME type, startActivity throws
        // ActivityNotFoundException.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(openIntent);

        Activity activity = getActivity();

        if (activity != null)
        {
            // Logged after the launch, marking the search as triggered from document suggestions
            // within the current funnel.
            HashMap<String, String> infoMap = new HashMap<String, String>();
            infoMap.put("funnelId", funnelId);
            infoMap.put("funnelStep", FunnelStepType.SEARCH_TRIGGER.toString());
            infoMap.put("searchInputSource",
                SearchInputSource.SEARCH_SUGGESTIONS_DOCUMENTS.toString());

            DocumentSuggestionFragment.analytics.logEvent(activity, EventType.SearchStep, infoMap);
        }
    }

    @Override
    public final void onQueryChanged(String terms)
    {
        Activity activity = getActivity();

        // With suggestions turned off, the term is not stored and nothing loads, so the section
        // keeps what it last showed.
        if (activity != null &&
            SuggestionSettingsStore.getInstance(activity, analytics).hasEnabledSuggestions())
        {
            searchTerm = terms;
            Bundle bundle = new Bundle();
            bundle.putString("SearchTerm", searchTerm);

            LoaderManager loaderManager = activity.getLoaderManager();
            if (loaderManager != null)
            {
                // restartLoader drops any running load for 104 and calls onCreateLoader again,
                // which reads the term stored above; the bundle is passed but not read.
                loaderManager
                    .restartLoader(104,
                        bundle, this);
            }
        }
    }

    @Override
    public final void reset()
    {
        Activity activity = getActivity();

        if (activity != null)
        {
            LoaderManager loaderManager = activity.getLoaderManager();
            if (loaderManager != null)
            {
                // Drops any load in flight, so the last term is not searched again. The section
                // is hidden at once, and the next query decides whether it shows again.
                loaderManager.destroyLoader(104);
            }
        }

        clearSuggestions();
    }

    @Override
    public final void onQuerySubmitted(String queryId)
    {
        funnelId = queryId;
    }
}
