/*
 * Creates and opens the search.db SQLite file at schema version 1 for SearchHistoryDatabase. Its
 * single table, search_history, stores a timestamp string and a term. The term is the primary key,
 * so each term exists only once.
 */
package com.seldedex.search.core.search_history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SearchHistoryDbHelper extends SQLiteOpenHelper {
	private Context context;
	private SQLiteDatabase database;

	public SearchHistoryDbHelper(Context context) {
		super(context, "search.db", null, 1);
		this.context = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		String searchHistory = "CREATE TABLE " + "search_history (date_time VARCHAR(50) NOT NULL,"
				+ "search_txt TEXT PRIMARY KEY NOT NULL);";
		db.execSQL(searchHistory);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Closes the database field if it is set, and super.close then closes the database that the
	 * helper itself opened.
	 */
	@Override
	public final synchronized void close() {
		if (database != null) {
			database.close();
		}

		super.close();
	}
}
