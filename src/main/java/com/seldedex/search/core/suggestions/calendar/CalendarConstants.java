/*
 * Holds the calendar query constants: a fixed event content URI and two column projections over
 * the Events table. The calendar fragment reads columns by position, so the order of entries
 * matters.
 */
package com.seldedex.search.core.suggestions.calendar;

import android.net.Uri;
import android.provider.CalendarContract;

public final class CalendarConstants {
    private static final String TAG = CalendarConstants.class.getSimpleName();
    
	/**
	 * The calendar fragment's click handler uses this as the base event URI below Ice Cream
	 * Sandwich, where CalendarContract is not yet available.
	 */
	public static final Uri		eventsUri = Uri.parse("content://com.android.calendar/events");
	/**
	 * The fragment reads _ID at index 0 and takes DTSTART and DTEND as the last two columns,
	 * indexes 6 and 7 here.
	 */
	public static final String[] eventProjection = new String[] {
																	CalendarContract.Events._ID,
																	CalendarContract.Events.CALENDAR_DISPLAY_NAME,
																	CalendarContract.Events.TITLE,
																	CalendarContract.Events.DESCRIPTION,
																	CalendarContract.Events.EVENT_LOCATION,
																	CalendarContract.Events.ORGANIZER,
																	CalendarContract.Events.DTSTART,
																	CalendarContract.Events.DTEND
																};
	
	/**
	 * The same columns without the calendar display name, so DTSTART and DTEND are still the last
	 * two.
	 */
	public static final String[] compactEventProjection = new String[] {
																		CalendarContract.Events._ID,
																		CalendarContract.Events.TITLE,
																		CalendarContract.Events.DESCRIPTION,
																		CalendarContract.Events.EVENT_LOCATION,
																		CalendarContract.Events.ORGANIZER,
																		CalendarContract.Events.DTSTART,
																		CalendarContract.Events.DTEND
																		};
	
}
