package com.seldedex.search.core.suggestions.apps;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.seldedex.search.core.R;

/**
 * Fills the icon view of a suggestion row with the app's icon, looked up by package name.
 */
final class IconViewBinder implements SimpleCursorAdapter.ViewBinder {
    final Activity activity;
    final ApplicationSuggestionFragment fragment;

    IconViewBinder(final ApplicationSuggestionFragment fragment,
                   final Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final boolean setViewValue(final View view,
                                      final Cursor cursor,
                                      final int columnIndex) {
        final int viewId = view.getId();
        // Returning true stops the adapter from binding _id into the icon view; false lets it bind
        // other views such as the title. If the package is not installed, the view is emptied, so
        // a recycled row shows no other app's icon.
        if (viewId == R.id.search_result_listitem_type_icon) {
            final String packageName = cursor.getString(cursor.getColumnIndex("APP_PACKAGE"));
            try {
                final Drawable icon = activity.getPackageManager().getApplicationIcon(packageName);
                ((ImageView)view).setImageDrawable(icon);
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                ((ImageView)view).setImageDrawable(null);
            }
            return true;
        }
        return false;
    }
}
