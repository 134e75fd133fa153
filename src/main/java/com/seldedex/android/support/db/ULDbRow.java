/*
 * Holds one log table row in memory, filled either from explicit values or from the cursor's
 * current position. It writes itself back out as column values for an insert.
 */
package com.seldedex.android.support.db;

import android.content.ContentValues;
import android.database.Cursor;

public class ULDbRow {
    /**
     * -1 marks a row that has not been inserted yet.
     */
    public int id = -1;
    public String url;
    int priority;
    int status;

    public ULDbRow(int id, String url, int priority, int status) {
        this.id = id;
        this.url = url;
        this.priority = priority;
        this.status = status;
    }

    public ULDbRow(Cursor c) {
        // Columns are looked up by name, so a cursor missing any of the four throws
        // IllegalArgumentException.
        int colIdx_id = c.getColumnIndexOrThrow(ULDbHelper.COLUMN_ID);
        int colIdx_url = c.getColumnIndexOrThrow(ULDbHelper.COLUMN_URL);
        int colIdx_priority = c.getColumnIndexOrThrow(ULDbHelper.COLUMN_PRIORITY);
        int colIdx_status = c.getColumnIndexOrThrow(ULDbHelper.COLUMN_STATUS);
        id = c.getInt(colIdx_id);
        url = c.getString(colIdx_url);
        priority = c.getInt(colIdx_priority);
        status = c.getInt(colIdx_status);
    }

    public void serializeValues(ContentValues args) {
        // An unstored row leaves out _id so SQLite assigns the next autoincrement key.
        if (id >= 0) args.put(ULDbHelper.COLUMN_ID, id);
        args.put(ULDbHelper.COLUMN_URL, url);
        args.put(ULDbHelper.COLUMN_PRIORITY, priority);
        args.put(ULDbHelper.COLUMN_STATUS, status);
    }
}
