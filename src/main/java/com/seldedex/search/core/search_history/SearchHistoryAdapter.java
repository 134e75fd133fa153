/*
 * Binds a list of search-term strings to rows of the search_history_item layout, reusing each
 * row's ViewHolder through the view tag. On every bind it attaches three listeners: the add button
 * goes through AddHistoryClickListener to itemClickListener.onItemAdd, the remove button goes
 * through RemoveHistoryClickListener to itemRemoveListener.onItemRemove, and a tap on the row goes
 * to SearchHistoryItemClickListener, which reads the term from the row's title view. The listener
 * interfaces and eventTracker are public fields that the owner sets, and the click listeners read
 * them when a tap happens.
 */
package com.seldedex.search.core.search_history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldedex.search.core.R;
import com.seldedex.search.core.analytics.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

public final class SearchHistoryAdapter extends ArrayAdapter {

	final class ViewHolder {
		LinearLayout layout;
		TextView titleView;
		ImageView addButton;
		ImageView removeButton;

		/**
		 * The ids are looked up once per inflated row, so recycled rows skip findViewById.
		 */
		ViewHolder(View inflatedViewGroup) {

			layout = (LinearLayout) inflatedViewGroup
					.findViewById(R.id.search_history_listview_item_layout);
			titleView = (TextView) inflatedViewGroup.findViewById(R.id.tv_search_result_title);
			addButton = (ImageView) inflatedViewGroup.findViewById(R.id.iv_add_search_history_item);

			removeButton = (ImageView) inflatedViewGroup.findViewById(R.id.iv_remove_search_history_item);
		}
	}

	private ArrayList<String> items = null;
	private final LayoutInflater layoutInflater;
	private int layoutResId;
	
	public ItemClickListener itemClickListener;
	public ItemRemoveListener itemRemoveListener;

	public AnalyticsLogger eventTracker;

	Context context;

	/* funnelId - Funnel id used for event tracking*/
	String funnelId;

	/* searchUrl - To call search url on click of search history item*/
	String searchUrl;
	
	public interface ItemClickListener {
		void onItemAdd(int position);
	}

	public interface ItemRemoveListener {
		void onItemRemove(int position);
	}

	private SearchHistoryAdapter(final Context context, final int resource, final List<String> objects, String funnelId) {
		super(context, resource, objects);

		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutResId = resource;
		// The cast requires the caller to pass an ArrayList. The adapter keeps that same list
		// object, so the caller's in-place changes show up here after notifyDataSetChanged.
		this.items = (ArrayList<String>) objects;
		this.context = context;
		this.funnelId = funnelId;
		notifyDataSetChanged();
	}

	public SearchHistoryAdapter(final Context context, final int resource, final List<String> objects, String funnelId,
			String searchUrl, AnalyticsLogger analyticsLogger) {
		this(context, resource, objects, funnelId);
		this.searchUrl = searchUrl;
		this.eventTracker = analyticsLogger;

	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public String getItemAt(int position) {
		// Returns null instead of throwing when the list is null or empty, or when position is
		// past the end. For example, with 3 items, position 3 gives null.
		return (items != null && items.size() > 0 && items.size() > position) ? (items.get(position)) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so no stable per-row id is available.
		return 0;
	}

	/**
	 * Populates view at the given position.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;

		// A null view means nothing can be recycled, so a row is inflated and its holder is stored
		// as the tag. Otherwise the tag holds the holder created when that row was first inflated.
		if (view == null) {
			LayoutInflater vi = LayoutInflater.from(viewGroup.getContext());
			view = vi.inflate(R.layout.search_history_item, viewGroup, false);
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		String item = getItemAt(position);
		if (item != null) {
			viewHolder.titleView.setText(item);

			
			// New listeners are created on every bind, so a recycled row never keeps the position
			// of the row it showed before.
			viewHolder.addButton.setOnClickListener(new AddHistoryClickListener(this, position, viewGroup));
			
			
			viewHolder.removeButton.setOnClickListener(new RemoveHistoryClickListener(this, position, viewGroup));
			
			
			viewHolder.layout.setOnClickListener(new SearchHistoryItemClickListener(this, viewHolder, viewGroup));
		}
		return view;
	}
}
