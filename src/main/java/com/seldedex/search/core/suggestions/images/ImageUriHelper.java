/*
 * Holds the same external MediaStore files URI as the document helper for image queries and links,
 * plus a path-to-name helper and a lazily made single instance.
 */
package com.seldedex.search.core.suggestions.images;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUriHelper
{
    private static final String TAG = ImageUriHelper.class.getSimpleName();
    private static ImageUriHelper instance = null;
    public static final Uri CONTENT_URI = MediaStore.Files.getContentUri("external");

    private Context context;

    private ImageUriHelper(Context context)
    {
        if (context != null)
        {
            this.context = context;
        }
    }

    /**
     * Keeps the context from the first call only; the method is synchronized, so concurrent first
     * calls make one instance.
     */
    public static synchronized ImageUriHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ImageUriHelper(context);
        }

        return instance;
    }

    /**
     * Gives the last slash-separated part, so /DCIM/x.jpg yields x.jpg; a path without a slash, or
     * a single segment like pics/, yields null.
     */
    public static String getFileName(String fullPath)
    {
        String result = null;
        String[] splits;

        if (fullPath.contains("/"))
        {
            splits = fullPath.split("\\/");

            if (splits.length > 1)
            {
                result = splits[splits.length-1];
            }
        }

        return result;
    }
}
