/*
 * Contract for logging an event with string parameters; the EventType overload is deprecated in
 * favour of a string event name.
 */
package com.seldedex.android.support;

import android.content.Context;

import com.seldedex.android.support.event.EventType;

import java.util.Map;

/**
 * Interface for logging events.
 */
public interface ILogger {
	
	@Deprecated
	public void log(Context context, EventType eventType,
			Map<String, String> parameters);
	public void log(Context context, String eventType,
			Map<String, String> parameters);
}
