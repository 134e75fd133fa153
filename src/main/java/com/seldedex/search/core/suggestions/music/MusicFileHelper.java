package com.seldedex.search.core.suggestions.music;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Helper class for Music files of various file types.
 *
 */
public class MusicFileHelper {
	private static final String TAG = MusicFileHelper.class.getSimpleName();
	private Context context;
	/**
	 * Created once; the first context passed to getInstance is kept for the life of the process.
	 */
	private static MusicFileHelper instance;
	/**
	 * Covers every file on external storage. Callers narrow it to audio through the media_type
	 * selection.
	 */
	public static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

	/**
	 * Constructor.
	 *
	 * @param context
	 *            the context
	 */
	private MusicFileHelper(Context context) {
		this.context = context;
	}

	/**
	 * Get an instance of this class.
	 *
	 * @param context
	 *            the context to be used by this instance.
	 * @return the instance created.
	 */
	public synchronized static MusicFileHelper getInstance(Context context) {
		// Later calls return the existing instance and ignore their context argument.
		if (instance == null) {
			instance = new MusicFileHelper(context);
		}
		return instance;
	}

	/**
	 * Obtain the file name from a path String.
	 *
	 * @param path
	 *            the input filename.
	 * @return the file name.
	 */
	public static String getFileName(String path) {
		String retFileName = null;
		// A path with no slash yields null. "/sdcard/a.mp3" gives "a.mp3", and "/dir/" gives "dir"
		// because split drops trailing empty pieces.
		if (path.contains("/")) {
			String[] fileSpec = path.split("\\/");
			// A path of only slashes splits into an empty array and yields null.
			if (fileSpec.length > 1) {
				retFileName = fileSpec[fileSpec.length - 1];
			}
		}
		return retFileName;
	}
}
