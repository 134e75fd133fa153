/*
 * Binds the type icon of each calendar suggestion row to a fixed event drawable. Every other view
 * is left to the adapter's default binding.
 */
package com.seldedex.search.core.suggestions.calendar;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.seldedex.search.core.R;

final class CalendarViewBinder implements SimpleCursorAdapter.ViewBinder {
    final CalendarSuggestionFragment fragment;
    
    CalendarViewBinder(CalendarSuggestionFragment fragment) {
        this.fragment = fragment;
    }
    
    public final boolean setViewValue(View v, Cursor c, int col) {
        
        // Only the icon view, which is fed from the _ID column, is handled here. For the title the
        // method returns false, so SimpleCursorAdapter sets its text.
        if (v.getId() == R.id.search_result_listitem_type_icon) {
            Uri eventUri =
                    ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, c.getLong(col));
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(eventUri);
            
            ((ImageView) v).setImageDrawable(
                    fragment.getResources().getDrawable(R.drawable.default_event));
            
            // Returning true tells the adapter this view is bound, so the raw id is not set on it.
            return true;
        }
        
        return false;
    }
}
