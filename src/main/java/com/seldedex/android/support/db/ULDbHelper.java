/*
 * Creates and opens the SQLite file that queues log URLs, one row per URL with a priority and a
 * send status. On every open it sets every row back to unsent. A version change drops the table
 * and recreates it empty.
 */
package com.seldedex.android.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ULDbHelper extends SQLiteOpenHelper {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_STATUS = "status";

    public static final String TABLE_ULLOGS = "unifiedlogging";

    public static final int PRIORITY_NORMAL = 0;

    /**
     * Only two states are used: 0 means the row waits to be sent, and 1 means a batch being sent
     * has claimed it.
     */
    public static final int STATUS_UNSENT = 0;
    public static final int STATUS_IN_PROCESS = 1;

    private static final String DATABASE_NAME = "unifiedlogging.db";
    private static final int DATABASE_VERSION = 1;
    // Database creation sql statement
    private static final String DATABASE_CREATE =
            "create table " + TABLE_ULLOGS
                    + " ("
                    + COLUMN_ID + " integer primary key autoincrement, "
                    + COLUMN_URL + " text not null,"
                    + COLUMN_PRIORITY + " integer not null,"
                    + COLUMN_STATUS + " integer not null"
                    + ");";

    public ULDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /* (non-Javadoc)
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        super.onOpen(database);

        ContentValues args = new ContentValues();
        // Every row, including any left at 1 by an earlier open, goes back to 0 so the next batch
        // query picks it up again; the null where clause matches all rows.
        args.put(COLUMN_STATUS, "0");

        database.update(TABLE_ULLOGS, args, null, null);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading destroys all old data
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ULLOGS);
        // Queued rows are lost on upgrade, and the new table starts empty.
        onCreate(db);
    }
}
