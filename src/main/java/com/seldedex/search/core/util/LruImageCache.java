package com.seldedex.search.core.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Image cache using LRU (Least Recently Used) algorithm.
 * <p>{@link ImageLoader.ImageCache} instance is used to store and retrieve bitmaps.</p>
 *
 */

final class LruImageCache implements ImageLoader.ImageCache {

	final RequestManager manager;
	private final LruCache<String, Bitmap> cache;	// <URL of image, Bitmap of image>

	@SuppressWarnings("boxing")
	LruImageCache(RequestManager manager) {

		this.manager = manager;
		// LruCache counts each entry as 1 by default. It holds at most 20 bitmaps of any size and
		// evicts the least recently used one.
		cache = new LruCache<String, Bitmap>(20);
	}

	/**
	 * Retrieves a Bitmap from the cache.
	 * @param url The cache key.
	 * @return The bitmap or null.
	 */
	@Override
	public final Bitmap getBitmap(String url) {
		// A null result tells ImageLoader the image is not cached.
		return cache.get(url);
	}

	/**
	 * Adds a Bitmap to the cache.
	 * @param url The cache key.
	 * @param bitmap The image.
	 */
	@Override
	public final void putBitmap(String url, Bitmap bitmap) {
		// LruCache.put throws NullPointerException for a null url or bitmap.
		cache.put(url, bitmap);
	}
}
