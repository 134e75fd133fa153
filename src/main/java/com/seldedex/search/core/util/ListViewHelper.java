package com.seldedex.search.core.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Use this class as a helper to maximising a ListView to the height of its contents.
 * 
 */
public final class ListViewHelper {

	private static final String TAG = ListViewHelper.class.getSimpleName();

	/**
	 * Sets the height of the given list view to the height needed to display
	 * all of the rows in the list.
	 * <p><strong>Note:</strong> This measures every row of the adapter, which can be
	 * a relatively expensive operation.</p>
	 *
	 * @param listView
	 */
	public static void fitListViewToContent(ListView listView) {

		// Get the adapter and return if null or no data
		ListAdapter adapter = listView.getAdapter();
		// A list with no adapter or no rows keeps its current height.
		if (adapter == null || adapter.getCount() == 0)
			return;

		// Reset the measured height
		int totalHeight = 0;

		// Do this for each adapter row
		for (int i = 0; i < adapter.getCount(); i++) {

			// Measure the list item to create a layout in void
			View view = adapter.getView(i, null, listView);
			// Views made by getView may have no layout params. Measuring needs AbsListView params.
			view.setLayoutParams(new AbsListView.LayoutParams(
										AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			// UNSPECIFIED specs give each row its natural height with no width limit.
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

			// Add on the measured child view height
			totalHeight += view.getMeasuredHeight();
		}

		// Add the dividers between the rows to the accumulated row heights
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. For example, three 48px rows with a 2px divider give 144
		// + 2*2 = 148.
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

    /**
     * Collapses the list view by setting its height to zero.
     *
     * @param listView
     */
    public static void collapseListView(ListView listView) {
        // With no adapter the list is left as is. Otherwise its height becomes zero even if it has
        // rows.
        if (listView.getAdapter() == null) return;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = 0;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
