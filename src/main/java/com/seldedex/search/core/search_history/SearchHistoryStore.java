/*
 * Records a search term in search_history, keeping at most 10 rows. A term that is already stored
 * only gets its date_time set to now. A new term is inserted, and when the table already holds 10
 * or more rows the oldest term by date_time is deleted first. For example, with 10 rows a new term
 * deletes one row and inserts one, so the count stays at 10.
 */
package com.seldedex.search.core.search_history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

public final class SearchHistoryStore {
	public static String tableName = "search_history";
	// Column name
	public static String termColumn = "search_txt";

	public static String dateColumn = "date_time";

	private Context context;

	public SearchHistoryStore(Context context) {
		this.context = context;
	}

	public final void saveSearchTerm(String searchTerm) {
		new SearchHistoryDatabase(context);

		Cursor cursor = SearchHistoryDatabase.queryRows(tableName, new String[] { termColumn }, termColumn + " = ?",
				new String[] { searchTerm });

		// search_txt is the primary key, so the cursor holds either 0 or 1 rows, and 1 means the
		// term is already saved.
		boolean stored = cursor != null && cursor.getCount() == 1;
		if (cursor != null) {
			cursor.close();
		}

		if (stored) {
			ContentValues searchValues = new ContentValues();
			searchValues.put(dateColumn, SearchHistoryDatabase.formatDate(new Date()));
			SearchHistoryDatabase.updateRows(tableName, searchValues, termColumn + " = ?", new String[] { searchTerm });
		} else {
			ContentValues searchValues = new ContentValues();
			searchValues.put(dateColumn, SearchHistoryDatabase.formatDate(new Date()));
			searchValues.put(termColumn, searchTerm);

			long count = SearchHistoryDatabase.countRows(tableName);
			if (count < 10) {
				SearchHistoryDatabase.insertRow(tableName, searchValues);
			} else if (count >= 10) {
				// The row with the earliest parsed date_time is the one evicted to make room.
				ArrayList<String> searchHistoryItems = SearchHistoryDatabase
						.queryStrings("SELECT search_txt FROM search_history order by datetime(date_time) ASC LIMIT 1");

				// If the lookup comes back empty, nothing is deleted and the insert still runs.
				if (searchHistoryItems.size() > 0) {
					SearchHistoryDatabase.deleteRows(tableName, termColumn + " = ?",
							new String[] { searchHistoryItems.get(0) });
				}

				SearchHistoryDatabase.insertRow(tableName, searchValues);
			}
		}
	}
}
