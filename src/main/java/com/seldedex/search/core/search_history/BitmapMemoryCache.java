/*
 * Serves as Volley's image cache for the banner by keeping decoded bitmaps in memory keyed by
 * their URL.
 */
package com.seldedex.search.core.search_history;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

final class BitmapMemoryCache implements ImageLoader.ImageCache {
	
	final SearchHistoryFragment fragment;
	
	private final LruCache<String, Bitmap> cache;

	BitmapMemoryCache(final SearchHistoryFragment fragment){
		this.fragment = fragment;
		// LruCache counts each entry as size one by default, so at most 10 bitmaps are kept and
		// the least recently used goes first.
		cache = new LruCache<String, Bitmap>(10);
		
	}

	@Override
	public final Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public final void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
