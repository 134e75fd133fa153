package com.seldedex.search.core.suggestions.apps;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Process-wide singleton that holds the application context.
 */
public class AppsDatabase {

    public static final String TAG = AppsDatabase.class.getSimpleName();
    /**
     * Named negative ids, each distinct from the others.
     */
    public static long ID_NONE     = -1;
    public static long ID_DEFAULT  = -2;
    public static long ID_RESERVED = -3;

    private static AppsDatabase instance;
    private final Context appContext;
    public DatabaseHelper helper;
    public SQLiteDatabase database;

    private AppsDatabase(final Context context) {
        this.appContext = context;
    }

    /**
     * synchronized so concurrent first calls create only one instance. Only the application
     * context is kept, so no activity is retained. Once the instance exists, the context argument
     * is ignored.
     */
    public static synchronized AppsDatabase getInstance(final Context context) {
        if (instance == null) {
            instance = new AppsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Helper that creates and upgrades the applications table.
     */
    public static final class DatabaseHelper extends SQLiteOpenHelper {
        private boolean tableCreated;

        /**
         * Called when it is time to create the database tables.
         * @param database The database.
         */
        @Override
        public final void onCreate(final SQLiteDatabase database) {
            try {
                database.execSQL("CREATE VIRTUAL TABLE [applications_tbl] USING FTS3 (_id INTEGER PRIMARY KEY AUTOINCREMENT , [APP_NAME] TEXT,[APP_PACKAGE] TEXT,[APP_INTENT] TEXT);");
                tableCreated = true;
            } catch (final Exception e) {
                // The table is dropped on failure so no partly created table remains.
                dropTable(database);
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
        // Any version change drops the table and recreates it, discarding all rows.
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
                database.execSQL("DROP TABLE IF EXISTS [applications_tbl];");
            } catch (final Exception e) {
                dropTable = false;
            }

            return dropTable;
        }

        protected DatabaseHelper() {
            super(null, null, 0, null);
        }
    }
    
}
