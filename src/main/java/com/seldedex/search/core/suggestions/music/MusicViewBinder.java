/*
 * Fills each music suggestion row for the SimpleCursorAdapter that MusicSuggestionFragment builds.
 * The title shows the file's name, taken from its path column. The icon shows the icon of the
 * first activity that can view the row's content URI, or a default music drawable if there is
 * none.
 */
package com.seldedex.search.core.suggestions.music;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.seldedex.search.core.R;

final class MusicViewBinder implements SimpleCursorAdapter.ViewBinder {
	final MusicSuggestionFragment fragment;

	final Activity activity;

	MusicViewBinder(MusicSuggestionFragment fragment, Activity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public final boolean setViewValue(View view, Cursor cursor,
			int columnIndex) {

		boolean isSet = false;
		// Returns false if view or cursor is null, or if the view is neither target, so the
		// adapter binds the column itself; a title with no path falls back to the title column's
		// text.
		if (view != null && cursor != null) {
			if (view.getId() == (R.id.tv_search_result_title)) {
				String filePath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Files.FileColumns.DATA));
				if (filePath != null) {
					// Get the file name from the file path.
					String fileName = (MusicFileHelper.getInstance(activity)
							.getFileName(filePath));
					// Show the file name as the title.
					((TextView) view).setText(fileName);
					isSet = true;
				}
			} else if (view.getId() == (R.id.search_result_listitem_type_icon)) {
				Drawable icon = null;
				// Use the icon of the first activity that can open the file.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// columnIndex here is the _id column, which is mapped to the icon view.
				intent.setData(Uri.withAppendedPath(MusicFileHelper.FILES_URI,
						cursor.getString(columnIndex)));
				for (ResolveInfo r : activity.getPackageManager()
						.queryIntentActivities(intent, 0)) {
					icon = r.loadIcon(activity.getPackageManager());
					// Only the first match is used; with no match, icon stays null.
					break;
				}
				if (icon != null) {
					((ImageView) view).setImageDrawable(icon);
				} else {
					((ImageView) view)
							.setImageDrawable(fragment.getResources()
									.getDrawable(
											R.drawable.default_music));
				}
				isSet = true;
			}
		}
		return isSet;
	}
}
