/*
 * Keeps one SQLiteDatabase and one SearchHistoryDbHelper in static fields and shares them across
 * every caller. The constructor only records the application context, and openDatabase needs that
 * context, so callers create an instance before any static call. Each operation opens the database
 * lazily when it is null or closed. insertRow, countRows and queryStrings close the helper again
 * only if they opened it themselves. deleteRows, updateRows and queryRows leave it open.
 */
package com.seldedex.search.core.search_history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class SearchHistoryDatabase {

	/**
	 * This pattern produces strings that SQLite's datetime() parses and that also sort
	 * chronologically as plain text, which the ORDER BY datetime(date_time) queries rely on.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static SearchHistoryDbHelper dbHelper = null;

	private static SQLiteDatabase database = null;

	private static Context context = null;

	public SearchHistoryDatabase(Context context) {
		// Storing the application context rather than the caller's context keeps an Activity from
		// being held by this static field.
		SearchHistoryDatabase.context = context.getApplicationContext();
	}

	public static String formatDate(Date date) {
		return dateFormat.format(date);
	}

	/**
	 * Creates the helper only once, and reopens the database only when it is missing or was closed
	 * by an earlier helper close.
	 */
	private static void openDatabase() {
		if (dbHelper == null) {
			dbHelper = new SearchHistoryDbHelper(context);
		}

		if (database == null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}
	}
	
	public static long insertRow(String tableName, ContentValues values) {
		long id = 0;
		boolean mustCloseDbHelper = false;

		if (database == null || !database.isOpen()) {
			openDatabase();
			mustCloseDbHelper = true;
		}

		// The write runs in a transaction and endTransaction sits in finally, so an exception
		// rolls the insert back and the transaction is not left open.
		database.beginTransaction();
		try {
			// SQLiteDatabase.insert returns -1 on failure. Because search_txt is the primary key,
			// inserting an existing term fails this way.
			id = database.insert(tableName, null, values);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		if (mustCloseDbHelper) {
			dbHelper.close();
		}

		return id;
	}

	public static int deleteRows(String tableName, String where, String[] whereValues) {
		int rowsCount = 0;

		if (database == null || !database.isOpen()) {
			openDatabase();
		}

		database.beginTransaction();
		try {
			rowsCount = database.delete(tableName, where, whereValues);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return rowsCount;
	}

	public static int updateRows(String tableName, ContentValues values, String where, String[] whereValues) {
		int rowsCount = 0;

		if (database == null || !database.isOpen()) {
			openDatabase();
		}

		database.beginTransaction();
		try {
			rowsCount = database.update(tableName, values, where, whereValues);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return rowsCount;
	}

	/**
	 * The returned cursor stays tied to the open database, and the caller must close it.
	 */
	public static Cursor queryRows(String tableName, String[] columns, String where, String[] whereValues) {
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		sqLiteQueryBuilder.setTables(tableName);

		if (database == null || !database.isOpen()) {
			openDatabase();
		}

		return sqLiteQueryBuilder.query(database, columns, where, whereValues, null, null, null);
	}

	public static long countRows(String tableName) {
		long count = 0;
		boolean mustCloseDbHelper = false;
		if (database == null || !database.isOpen()) {
			openDatabase();
			mustCloseDbHelper = true;
		}

		count = DatabaseUtils.queryNumEntries(database, tableName);

		if (mustCloseDbHelper) {
			dbHelper.close();
		}
		
		return count;
	}
	
	/**
	 * The statement must select a column named search_txt, because each row is read by that name.
	 * An empty result gives an empty list, not null.
	 */
	public static ArrayList<String> queryStrings(String stmt) {
		ArrayList<String> list = new ArrayList<String>();
		boolean mustCloseDbHelper = false;
		if (database == null || !database.isOpen()) {
			openDatabase();
			mustCloseDbHelper = true;
		}

		Cursor c = database.rawQuery(stmt, null);
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				list.add(c.getString(c.getColumnIndex("search_txt")));
			}
		}
		c.close();

		if (mustCloseDbHelper) {
			dbHelper.close();
		}
		
		return list;
	}
	
}
