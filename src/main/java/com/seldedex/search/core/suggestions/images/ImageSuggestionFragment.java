/*
 * Shows a titled list section of up to five images from the external MediaStore files table whose
 * title, display name or description contains the typed text. onQueryChanged stores the term and
 * restarts loader 106, and onCreateLoader builds the query from that stored term. onLoadFinished
 * then swaps the cursor into the adapter, shows or collapses the section and reports the row count
 * to listener under IMAGES_ID. clearSuggestions empties and hides the section after the view is
 * built, on empty results, on loader reset and from reset(). Tapping a row hides the keyboard,
 * opens the image in an external viewer and logs a search step, while ImageViewBinder draws
 * thumbnails and names.
 */
package com.seldedex.search.core.suggestions.images;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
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

public class ImageSuggestionFragment extends Fragment
    implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener,
    SuggestionQueryListener, SuggestionSearchListener {
    /**
     * One logger for all instances, set through setAnalytics. onItemClick calls it unchecked, so
     * it must be set before a row is tapped; it is also handed to SuggestionSettingsStore.
     */
    private static AnalyticsLogger analytics = null;

    static final String TAG = ImageSuggestionFragment.class.getSimpleName();

    public SuggestionDataListener listener;
    private ListView listView;
    private TextView sectionTitle;
    private SimpleCursorAdapter adapter;
    /**
     * Term from the last accepted onQueryChanged. onCreateLoader builds its pattern from this
     * field, not from the args, and onCreateView starts no load while it is null.
     */
    private String searchTerm;
    /**
     * Latest id from onQuerySubmitted, logged with clicks; null before any submit.
     */
    private String funnelId;

    /**
     * The Image Suggestion Fragment contructor.
     */
    public ImageSuggestionFragment()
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
        View view = inflater.inflate(R.layout.fragment_suggestions,
            container, false);

        sectionTitle = (TextView) view.findViewById(R.id.section_text_view);
        sectionTitle.setText(getText(R.string.image_title));

        listView = (ListView) view.findViewById(R.id.suggestion_list_view);
        listView.setSelector(R.drawable.custom_listview_item_selector);
        listView.setOnItemClickListener(this);

        final Activity activity = getActivity();
        final LoaderManager loaderManager =
            activity != null ? activity.getLoaderManager() : null;

        if (activity != null)
        {
            // _ID feeds the icon view, where ImageViewBinder uses it to fetch a thumbnail; the
            // title view is filled from the DATA path instead of the title column.
            adapter = new SimpleCursorAdapter(
                activity,
                R.layout.search_result_item,
                null,
                new String[] { "title", MediaStore.Images.Media._ID },
                new int[] { R.id.tv_search_result_title,
                    R.id.search_result_listitem_type_icon },
                0);
            adapter.setViewBinder(new ImageViewBinder(this, activity));
        }
        // The list gets its adapter and the title stays hidden until a load returns rows.
        clearSuggestions();
        if (loaderManager != null && searchTerm != null)
        {
            // This shares the activity-wide LoaderManager with the document fragment, so 106 must
            // not collide with 104. It must also match every other 106 in this class. Before any
            // term is set there is nothing to search for. Started once the adapter exists, because
            // a loader that already holds data delivers it at once.
            loaderManager.initLoader(106, null, this);
        }

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Loader<Cursor> result = null;
        // These pieces join into three AND-ed groups: the term matches title, display name or
        // description; the MIME type is present; and media_type is 1. The document section asks
        // for media_type 0 on the same table, so no row can show in both sections.
        String imageTitleWhereClause = "title" + " LIKE ? ";
        String imageDisplayNameWhereClause = MediaStore.Images.Media.DISPLAY_NAME + " LIKE ? ";
        String imageDescriptionWhereClause = MediaStore.Images.Media.DESCRIPTION + " LIKE ?";
        String imageWhereClause = MediaStore.Images.Media.MIME_TYPE + " NOT NULL ";

        String query = imageTitleWhereClause + " OR " + imageDisplayNameWhereClause +
            " OR " + imageDescriptionWhereClause + " )" + " AND ( " + imageWhereClause +
            " AND " + MediaStore.Files.FileColumns.MEDIA_TYPE + " = 1";
        Activity activity = getActivity();

        switch (id)
        {
            case 106:
            {
                if (activity != null)
                {
                    // The same %term% pattern fills all three placeholders, so beach matches
                    // IMG_beach.jpg. LIMIT 5 in the sort order caps the section at five rows, and
                    // the null projection keeps DATA and MIME_TYPE for the binder and the click
                    // handler.
                    result = new CursorLoader(activity, ImageUriHelper.CONTENT_URI, null, query,
                        new String[] { "%" + searchTerm + "%", "%" + searchTerm + "%",
                            "%" + searchTerm + "%" },
                        "title" + " COLLATE LOCALIZED ASC LIMIT 5");
                }
                break;
            }
        }

        // Null for ids other than 106, or when there is no activity.
        return result;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        int id = loader.getId();
        Cursor cursor = (Cursor) data;

        switch (id)
        {
            case 106:
            {
                // The loader owns the cursor, and swapCursor leaves the old one for it to close.
                adapter.swapCursor(cursor);

                if (!adapter.isEmpty())
                {
                    sectionTitle.setVisibility(View.VISIBLE);
                    ListViewHelper.fitListViewToContent(listView);
                }
                else
                {
                    clearSuggestions();
                }

                // Every finished load reports its count, 0 included, so the listener's figure for
                // this section stays current.
                if (listener != null)
                {
                    listener.onSectionResults("IMAGES_ID",
                        adapter.getCount());
                }

                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        // Releases the cursor that the loader is about to close.
        adapter.swapCursor(null);
        clearSuggestions();
    }

    /**
     * Valid only after onCreateView, because sectionTitle and listView are dereferenced unchecked;
     * with a null adapter, only the views are hidden.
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
            AnimationAdapter wrapper = new SwingBottomInAnimationAdapter(adapter);
            wrapper.setAbsListView(listView);
            listView.setAdapter(wrapper);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // getItem positions the shared cursor on the tapped row before the column reads.
        Cursor cursor = (Cursor) adapter.getItem(position);
        String filePath = cursor.getString(cursor
            .getColumnIndex(MediaStore.Files.FileColumns.DATA));
        String type =
            cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
        String imageId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        Uri data = Uri.withAppendedPath(ImageUriHelper.CONTENT_URI, imageId);

        Intent openIntent = new Intent(Intent.ACTION_VIEW, data);
        openIntent.setDataAndType(Uri.fromFile(new File(filePath)), type);
        openIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The viewer leaves no history entry and gets read access to the file URI.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Activity activity = getActivity();

        if (activity != null)
        {
            // Hides the soft keyboard using the tapped row's window token, then launches. Unlike
            // the document section, nothing is started when the fragment has no activity.
            InputMethodManager mgr = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

            startActivity(openIntent);

            HashMap<String, String> infoMap = new HashMap<String, String>();
            infoMap.put("funnelId", funnelId);
            infoMap.put("funnelStep", FunnelStepType.SEARCH_TRIGGER.toString());
            infoMap.put("searchInputSource",
                SearchInputSource.SEARCH_SUGGESTIONS_IMAGES.toString());

            ImageSuggestionFragment.analytics.logEvent(activity, EventType.SearchStep, infoMap);
        }
    }

    @Override
    public final void onQueryChanged(String terms)
    {
        Activity activity = getActivity();

        if (activity != null)
        {
            // While suggestions are off, neither the term nor the results change.
            if (SuggestionSettingsStore.getInstance(activity, analytics
                    ).hasEnabledSuggestions())
            {
                searchTerm = terms;
                Bundle bundle = new Bundle();
                bundle.putString("SearchTerm", searchTerm);

                final LoaderManager loaderManager = activity.getLoaderManager();
                if (loaderManager != null)
                {
                    // Cancels any running load for 106 and creates a new one from the term just
                    // stored; onCreateLoader never reads the bundle.
                    loaderManager.restartLoader(106,
                        bundle, this);
                }
            }
        }
    }

    @Override
    public final void reset()
    {
        Activity activity = getActivity();

        if (activity != null)
        {
            final LoaderManager loaderManager = activity.getLoaderManager();
            if (loaderManager != null)
            {
                // Drops any load in flight, so the last term is not searched again; the section
                // hides now and the next query decides its visibility.
                loaderManager.destroyLoader(106);
            }
        }

        clearSuggestions();
    }

    /**
     * Sets the logger for every instance at once, since the field is static.
     */
    public static void setAnalytics(AnalyticsLogger analytics)
    {
        ImageSuggestionFragment.analytics = analytics;
    }

    @Override
    public final void onQuerySubmitted(String queryId)
    {
        this.funnelId = queryId;
    }
}
