package com.seldedex.search.core.suggestions.documents;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.seldedex.search.core.R;

/**
 * Binds suggestion rows: the title view gets the file name from the DATA path, and the icon is
 * always the default document drawable.
 */
final class DocumentViewBinder implements SimpleCursorAdapter.ViewBinder
{
    final DocumentSuggestionFragment fragment;

    final Activity activity;

    DocumentViewBinder(DocumentSuggestionFragment fragment, Activity activity)
    {
        this.fragment = fragment;
        this.activity = activity;
    }

    /**
     * Binder for presenting document titles and icons.
     *
     * @param view view object to be set.
     * @param cursor Cursor on which to perform the bind.
     * @param columnIndex int representing index of the column bound to the view.
     * @return flag representing result of binding operation.
     */
    @Override
    public final boolean setViewValue(View view, Cursor cursor, int columnIndex)
    {
        boolean result = true;

        // Returning true marks the view as bound; false lets SimpleCursorAdapter apply its default
        // binding for that column.
        if (view.getId() == R.id.tv_search_result_title)
        {
            String filePath = cursor.getString(
                cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));

            // The mapped title column is ignored here. A path without '/' gives a null name, which
            // shows as an empty title.
            String fileName = DocumentUriHelper.getInstance(activity).getFileName(filePath);

            TextView textView = (TextView) view;
            textView.setText(fileName);
        }
        else if (view.getId() == R.id.search_result_listitem_type_icon)
        {
            // Every row gets the same icon; reading fragment resources requires the fragment to be
            // attached.
            String path = cursor.getString(columnIndex);
            new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.withAppendedPath(DocumentUriHelper.CONTENT_URI, path),
                cursor.getString(cursor.getColumnIndexOrThrow(
                    MediaStore.Files.FileColumns.MIME_TYPE)));

            ((ImageView) view).setImageDrawable(fragment.getResources().getDrawable(
                R.drawable.default_document));
        }
        else
        {
            result = false;
        }

        return result;
    }
}
