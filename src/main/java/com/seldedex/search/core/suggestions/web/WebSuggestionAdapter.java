/*
 * Adapter for the web suggestion rows. It keeps its own copy of the strings, and count, item and
 * id all read that copy. getView reuses row views through a view holder, shows each suggestion
 * with quotes stripped and a fixed web icon, and attaches a SuggestionAddClickListener that
 * carries the row position. Filtering leaves the list unchanged and only asks for a redraw.
 */
package com.seldedex.search.core.suggestions.web;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldedex.search.core.R;
import com.seldedex.search.core.analytics.AnalyticsLogger;
import com.seldedex.search.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WebSuggestionAdapter extends ArrayAdapter implements Filterable {
	
	static final String TAG = WebSuggestionAdapter.class.getSimpleName();
	
	/**
	 * Every read in this class uses this copy, not the list given to ArrayAdapter.
	 */
	private ArrayList<String> suggestions = null;
	private SuggestionFilter filter;
	
	private String funnelId;
	private Context context;
	
	AnalyticsLogger searchLogger;
	
	SuggestionAddCallback addCallback;
	
	@Override
	public Object getItem(int index) {
		return this.getSuggestion(index);
	}
	
	public WebSuggestionAdapter(Context context,
								int textViewResourceId, 
								List<String> objects,
								String funnelId) {
		
		super(context, textViewResourceId, objects);
		
		this.context = context;
		this.filter = new SuggestionFilter();
		// Copied at construction, so later changes to the caller's list do not reach the rows.
		this.suggestions = new ArrayList<String>(objects);
		this.funnelId = funnelId;
	}
	
	public final String getSuggestion(int index) {
		return this.suggestions.get(index);
	}
	
	@Override
	public long getItemId(int position) {		
		// The id is the string's hashCode, so equal suggestions get equal ids.
		return this.suggestions.get(position).hashCode();
	}

	@Override
	public int getCount() {				
		return this.suggestions.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SuggestionViewHolder viewHolder = null;
		
		// A new row inflates the layout once and stores its views in a holder tag; a recycled row
		// reuses that holder.
		if(convertView == null) {
			
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());		
			convertView = inflater.inflate(R.layout.search_result_item,
										   parent, false);	
			
			viewHolder = new SuggestionViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SuggestionViewHolder) convertView.getTag();
		}				
		
		String suggestion = this.getSuggestion(position);
		if(suggestion != null) {
			
			// parseSuggestions gives entries without quotes; stripQuotes changes only an entry that
			// starts and ends with a quote, the same way the add and click handlers do.
			String title = StringUtils.stripQuotes(suggestion);
			
			viewHolder.titleView.setText(title);	
			viewHolder.typeIcon.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.default_web));
			// A new listener is set on every bind, so a recycled row reports its current position,
			// not the one from its first use.
			viewHolder.addIcon.setOnClickListener(new SuggestionAddClickListener(this, position, parent));
		}
		
		return convertView;		
	}
	
	final class SuggestionViewHolder {
		
		LinearLayout layout;
		TextView titleView;
		ImageView addIcon;
		ImageView typeIcon;
		
		SuggestionViewHolder(View view) {
			
			layout = (LinearLayout) view.findViewById(R.id.search_results_listview_item_layout);
			titleView = (TextView) view.findViewById(R.id.tv_search_result_title);	
			addIcon = (ImageView) view.findViewById(R.id.iv_search_result_listitem_icon);
			typeIcon = (ImageView) view.findViewById(R.id.search_result_listitem_type_icon);
						
			// The add icon's image is set once, when the holder is created, and not on each bind.
			addIcon.setImageResource(R.drawable.custom_history_add_selector);
		}
		
	}

	@Override
	public Filter getFilter() {
		return this.filter;
	}
	
	private final class SuggestionFilter extends Filter {

		@Override
		protected final FilterResults performFiltering(CharSequence constraint) {
		        // No filtering is done; publishResults only refreshes the rows that are already
		        // there.
		        return null;
		}
	
		@Override
		protected final void publishResults(CharSequence constraint, FilterResults results) {			
			notifyDataSetChanged();	
		}		
    }
	
	public interface SuggestionAddCallback {		
		void onSuggestionAdd(int position);		
    }
	
}
