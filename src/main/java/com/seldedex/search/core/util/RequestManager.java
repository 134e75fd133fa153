/*
 * The constructor builds the request queue through getRequestQueue, which creates it lazily from
 * the stored context. It then wires the ImageLoader to that queue and to an LruImageCache that
 * keeps a reference back to this manager.
 */
package com.seldedex.search.core.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Singleton holding the Volley request queue and an image loader backed by an LRU cache.
 */
public final class RequestManager {

	private RequestQueue requestQueue;
    private ImageLoader imageLoader;
	private static RequestManager instance;
	private Context context;
	private static final String TAG = RequestManager.class.getSimpleName();

	@SuppressWarnings("deprecation")
	private RequestManager(Context context) {
		this.context = context;
		// The context must be assigned before this call, because getRequestQueue uses it to create
		// the Volley queue.
		this.requestQueue = getRequestQueue();
		imageLoader = new ImageLoader(requestQueue, new LruImageCache(this));
	}

	/**
	 * Only the first caller's context is stored and used for the queue. Later arguments are
	 * ignored.
	 */
	public static synchronized RequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestManager(context);
		}

		return instance;
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}

		return requestQueue;
	}
}
