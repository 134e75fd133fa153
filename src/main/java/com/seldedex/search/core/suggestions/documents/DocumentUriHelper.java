/*
 * Holds the external MediaStore files URI that the document section queries and opens, plus a
 * path-to-name helper and a lazily made single instance.
 */
package com.seldedex.search.core.suggestions.documents;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * A class to store constants for retrieving file contents.
 */
public class DocumentUriHelper
{
    private static final String TAG = DocumentUriHelper.class.getSimpleName();

    public static final Uri CONTENT_URI = MediaStore.Files.getContentUri("external");

    private static DocumentUriHelper instance = null;

    private Context context;

    private DocumentUriHelper(Context context)
    {
        if (context != null)
        {
            this.context = context;
        }
    }

    /**
     * The first call's context is kept and later ones are ignored; the method is synchronized, so
     * two first callers still get one instance.
     */
    public static synchronized DocumentUriHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DocumentUriHelper(context);
        }

        return instance;
    }

    /**
     * Returns the text after the last slash: /sdcard/a/b.pdf gives b.pdf. A path with no slash
     * gives null, as does dir/ with its one segment; a null path throws NullPointerException.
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
