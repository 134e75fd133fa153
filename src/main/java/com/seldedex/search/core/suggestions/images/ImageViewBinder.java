/*
 * Binds each image suggestion row. The title view gets the file name cut from the DATA path. The
 * icon view gets the image's micro thumbnail, else the icon of the first app that can view it,
 * else a bundled default drawable. Other views return false so SimpleCursorAdapter binds them in
 * its usual way.
 */
package com.seldedex.search.core.suggestions.images;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.seldedex.search.core.R;

import java.util.List;

final class ImageViewBinder implements SimpleCursorAdapter.ViewBinder
{
    final ImageSuggestionFragment fragment;

    final Activity activity;

    ImageViewBinder(ImageSuggestionFragment fragment, Activity activity)
    {
        this.fragment = fragment;
        this.activity = activity;
    }

    /**
     * Binder for loading and presenting media previews.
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

        if (view.getId() == R.id.tv_search_result_title)
        {
            String filePath = cursor.getString(cursor
                .getColumnIndex(MediaStore.Files.FileColumns.DATA));

            // Null for a path without a slash, which leaves the title empty.
            String fileName = ImageUriHelper.getInstance(activity).getFileName(filePath);

            TextView textView = (TextView) view;
            textView.setText(fileName);
        }
        else if (view.getId() == R.id.search_result_listitem_type_icon)
        {
            // columnIndex here is the _ID column, per the adapter's from array, so this URI points
            // at the image's row.
            Uri uri = Uri.withAppendedPath(ImageUriHelper.CONTENT_URI, cursor.getString(columnIndex));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, cursor.getString(cursor.getColumnIndexOrThrow(
                    MediaStore.Files.FileColumns.MIME_TYPE)));

            // The same _ID read as a number, the key that getThumbnail expects.
            Long id = cursor.getLong(columnIndex);

            Bitmap bitmap = null;
            Drawable drawable = null;
            ContentResolver contentResolver = activity.getContentResolver();

            if (contentResolver != null)
            {
                // MICRO_KIND asks for the small thumbnail size; a null result falls through to the
                // app icon.
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                    contentResolver, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            }

            if (bitmap != null)
            {
                drawable = new BitmapDrawable(fragment.getResources(), bitmap);
            }

            if (drawable != null)
            {
                ((ImageView) view).setImageDrawable(drawable);
            }
            else
            {
                List<ResolveInfo> list;
                PackageManager packageManager = activity.getPackageManager();

                if (packageManager != null)
                {
                    // The intent built above, MIME type included, selects which viewer's icon is
                    // shown; with no match the default drawable is used.
                    list = packageManager.queryIntentActivities(intent,0);

                    if (list.size() > 0)
                    {
                        drawable = list.get(0).loadIcon(packageManager);
                    }
                }

                if (drawable != null)
                {
                    ((ImageView) view).setImageDrawable(drawable);
                }
                else
                {
                    // From API 22 up, the overload taking a theme is called, with no theme.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
                    {
                        ((ImageView) view).setImageDrawable(fragment.getResources().getDrawable(
                            R.drawable.default_video));
                    }
                    else
                    {
                        ((ImageView) view).setImageDrawable(fragment.getResources().getDrawable(
                            R.drawable.default_video, null));
                    }
                }
            }
        }
        else
        {
            // false tells SimpleCursorAdapter to bind this view itself.
            result = false;
        }

        return result;
    }
}
