package com.seldedex.search.core.suggestions.apps;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Holds installed app entries in an FTS3 table and serves name searches for the app suggestions.
 */
public class AppsContentProvider extends ContentProvider {

    public static final String TAG = AppsContentProvider.class.getSimpleName();

    /**
     * The column order is fixed. Index 2 is APP_PACKAGE, which ApplicationSuggestionFragment reads
     * by position.
     */
    public static final String [] PROJECTION;

    static {
        PROJECTION = new String [] {
                "_id",
                "APP_NAME",
                "APP_PACKAGE",
                "APP_INTENT"
        };
    }

    private ProviderDatabaseHelper dbHelper = null;
    private SQLiteDatabase database = null;

    /**
     * One writable database is opened here and reused for reads and writes. The provider reports
     * failure when it could not be opened.
     */
    @Override
    public boolean onCreate() {
        //Create the DB Helper
        dbHelper = new ProviderDatabaseHelper(getContext());
        //Obtain database instances (Same object for both read and write)
        database = dbHelper.getWritableDatabase();
        // Report whether the database could be opened
        return database != null;
    }

    /**
     * Only selectionArgs is taken from the caller, and it must hold exactly one LIKE pattern. The
     * projection, selection and sort passed in are ignored. Rows are distinct, sorted
     * case-insensitively by name, and capped at 5.
     */
    @Override
    public Cursor query(final Uri uri,
                        final String [] projection,
                        final String selection,
                        final String [] selectionArgs,
                        final String sortOrder) {
        // Instantiate the query
        final Cursor cursor = database.query(true,                        // distinct
                                             "apps_tbl",                  // table name
                                             PROJECTION,                  // columns
                                             "APP_NAME LIKE ? ",          // selection
                                             selectionArgs,               // selection args
                                             null,                        // group by
                                             null,                        // having
                                             "lower(APP_NAME) ASC",       // order by
                                             "5"
        );
        // Make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }
    
    @Override
    public Uri insert(final Uri uri,
                      final ContentValues values) {
        // insert returns -1 on failure. The uri then ends in -1, which parseIdFromUri treats as
        // having no row id.
        final long id = database.insert("apps_tbl", null, values);

        final Uri createdUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(createdUri, null);
        return createdUri;
    }
    
    /**
     * A uri ending in a numeric id deletes that row only; otherwise selection and selectionArgs
     * decide. Listeners are notified even when no row was deleted.
     */
    @Override
    public int delete(final Uri uri,
                      final String selection,
                      final String [] selectionArgs) {
        int affectedRows = 0;
        final long id = parseIdFromUri(uri);

        try {
            if (id < 0) {
                affectedRows = database.delete("apps_tbl", selection, selectionArgs);
            } else {
                affectedRows = database.delete("apps_tbl",
                                               "_id=" + id, null);
            }
        } catch (final Throwable e) {
            // A failed delete reports no affected rows
        }
        getContext().getContentResolver().notifyChange(uri, null);

        return affectedRows;
    }
    
    @Override
    public int update(final Uri uri,
                      final ContentValues values,
                      final String selection,
                      final String [] selectionArgs) {
        // Uses the same id rule as delete. The notify sits in finally so it also runs when the
        // update throws.
        final long id = parseIdFromUri(uri);

        try {
            if (id < 0) {
                return database.update("apps_tbl", values, selection, selectionArgs);
            } else {
                return database.update("apps_tbl", values, "_id=" + id, null);
            }
        } finally {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public String getType(final Uri uri) {
        // Item type when the last segment is a number, directory type otherwise.
        return parseIdFromUri(uri) < 0 ? "vnd.android.cursor.dir/vnd.com.apn.search.app"
                : "vnd.android.cursor.item/vnd.com.apn.search.app";
    }

    /**
     * Returns the numeric last path segment, or -1 when it is missing or not a number. ".../app/7"
     * gives 7 and ".../app" gives -1.
     */
    private static long parseIdFromUri(final Uri uri) {
        final String lastSegment = uri.getLastPathSegment();
        if (lastSegment != null) {
            try {
                return Long.parseLong(lastSegment);
            } catch (final NumberFormatException e) {
                // Ignore the exception, the path does not contain a specific row id.
            }
        }

        return -1L;
    }
    
    /**
     * Manages database file "applications_tbl.db" at version 1. Raising the version drops and
     * recreates the table, so every stored row is lost.
     */
    private static final class ProviderDatabaseHelper extends SQLiteOpenHelper {
        
        private boolean tableCreated = false;

        ProviderDatabaseHelper(final Context context) {
            super(context, "applications_tbl.db", null, 1);
        }
        
        /**
         * Called when it is time to create the database tables.
         * @param db The database.
         */
        @Override
        public final void onCreate(final SQLiteDatabase db) {
            try {
                db.execSQL("CREATE VIRTUAL TABLE [apps_tbl] USING FTS3 (_id INTEGER PRIMARY KEY AUTOINCREMENT , [APP_NAME] TEXT NOT NULL,[APP_PACKAGE] TEXT NOT NULL,[APP_INTENT] TEXT NOT NULL);");
                tableCreated = true;
            } catch (final Exception e) {
                // The table is dropped on failure so no partly created table is left behind.
                dropTable(db);
            }
        }
        
        /**
         * Called when it is necessary to upgrade the database.
         * @param database The database.
         * @param oldVersion The old database version.
         * @param newVersion The new database version.
         */
        @Override
        public final void onUpgrade(final SQLiteDatabase database,
                                    final int oldVersion,
                                    final int newVersion) {
            // Drop previous table and create a new one
            dropTable(database);
            onCreate(database);
        }
        
        /**
         * Drop the database table.
         * @param database The database.
         * @return True if the database were droped, false otherwise.
         */
        private static boolean dropTable(final SQLiteDatabase database) {
            boolean dropTable = true;
            try {
                database.execSQL("DROP TABLE IF EXISTS [apps_tbl];");
            } catch (final Exception e) {
                dropTable = false;
            }
            
            return dropTable;
        }
        
        @Override
        public final SQLiteDatabase getReadableDatabase() {
            return super.getReadableDatabase();
        }
        
        @Override
        public final SQLiteDatabase getWritableDatabase() {
            return super.getWritableDatabase();
        }
    }
    
}
