/*
 * Wraps the log table as a single shared object that adds rows, claims batches for sending, and
 * then deletes or returns them. UpdateAndGetAllNew holds a lock on the database while it reads all
 * unsent rows and marks them in process. The caller then passes the same list to delete after
 * success, or to updateStatusToNew after failure. An in-memory estimate of unclaimed rows rises on
 * each add and is recounted after each claim. Once that estimate passes the threshold, add asks
 * the flusher to flush. Exceptions are swallowed, so a failed operation just has no effect.
 */
package com.seldedex.android.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.seldedex.android.support.util.FileUtils;
import com.seldedex.android.support.util.ULFlusher;

import java.util.ArrayList;
import java.util.List;

public class ULDbOperation {
    private static ULDbOperation myInstance;
    private static final String TAG = ULDbOperation.class.getName();
    private SQLiteDatabase mDB;
    /**
     * Rows not claimed by a batch, as last counted or adjusted in memory; it only decides when add
     * requests a flush.
     */
    private volatile long logCountEstimate = 0;

    private ULDbOperation() {
    }

    /**
     * The first call opens the writable database with the given context; later calls ignore their
     * argument and return the same object.
     */
    public static synchronized ULDbOperation getInstance(Context ctx) {
        if (myInstance == null) {
            myInstance = new ULDbOperation();
            myInstance.init(ctx);
        }
        return myInstance;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    private void init(Context context) {
        ULDbHelper dbHelper = new ULDbHelper(context);
        mDB = dbHelper.getWritableDatabase();
    }

    private void refreshLogCount() {
        try {
            logCountEstimate = DatabaseUtils.queryNumEntries(mDB,ULDbHelper.TABLE_ULLOGS,ULDbHelper.COLUMN_STATUS + "!=" + ULDbHelper.STATUS_IN_PROCESS);
        }catch(Exception e){}
    }

    public void add(ULDbRow row, ULFlusher flusher) {
        try {
            ContentValues args = new ContentValues();
            row.serializeValues(args);
            // The new rowid is stored back in row.id so delete and status updates can match the
            // row later; if the insert throws, the id and the count stay unchanged.
            row.id = (int) mDB.insertOrThrow(ULDbHelper.TABLE_ULLOGS, null, args);
            incrementLogCountAndTryFlush(flusher);
        } catch (Exception e) {
        }
    }

    private void incrementLogCountAndTryFlush(ULFlusher flusher) {
        long newLogCount = ++logCountEstimate;
        // With threshold T, a flush is requested on the add that brings the count to T+1, and on
        // each later add until a recount lowers it.
        if (newLogCount > ULFlusher.DB_FLUSH_THRESHOLD) {
            flusher.flush();
        }
    }

    // No flush needed here: this is a status change back to NEW after some failure
    private void incrementLogCount(int by) {
        logCountEstimate += by;
    }

    private boolean updateAllWithStatus(List<ULDbRow> list, int status) {
        boolean retval = true;
        // An empty list returns early, because the IN clause built from it would be an unclosed
        // "(".
        if (list.isEmpty()) return true;
        String idRange = getSqlInString(list);
        try {
            ContentValues cv = new ContentValues();
            cv.put(ULDbHelper.COLUMN_STATUS, String.valueOf(status));
            String where = "_id IN " + idRange;
            mDB.update(ULDbHelper.TABLE_ULLOGS, cv, where, null);
        } catch (Exception e) {
            retval = false;
        }
        return retval;
    }

    public void updateStatusToNew(List<ULDbRow> list) {
        if (updateAllWithStatus(list, ULDbHelper.STATUS_UNSENT)) {
            incrementLogCount(list.size());
        }
    }

    private ArrayList<ULDbRow> getAllWithStatus(int status) {
        Cursor c = null;
        String[] statusFilter = {String.valueOf(status)};
        ArrayList<ULDbRow> list = new ArrayList<ULDbRow>();
        try {
            c = mDB.query(ULDbHelper.TABLE_ULLOGS, null, "status=?", statusFilter, null, null, null);
            if (c.moveToFirst()) {
                do {
                    ULDbRow row = new ULDbRow(c);
                    list.add(row);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            try {
                FileUtils.closeQuietly(c);
            } catch (Exception e) {
            }
        }
        return list;
    }

    public ArrayList<ULDbRow> UpdateAndGetAllNew() {
        ArrayList<ULDbRow> list = new ArrayList<ULDbRow>();
        synchronized (mDB) {
            try {
                list = getAllWithStatus(ULDbHelper.STATUS_UNSENT);
                // Before we release the lock, update the status of these records so that we don't pick them up in the next call to get all.
                updateAllWithStatus(list, ULDbHelper.STATUS_IN_PROCESS);
                // Recounting replaces the estimate with the number of rows still unclaimed, for
                // example 0 if nothing was added during the claim.
                refreshLogCount();
                return list;
            } catch (Exception e) {
            }
        }
        return list;
    }

    public boolean delete(List<ULDbRow> list) {
        boolean retval = true;
        if (list.isEmpty()) return true;
        String idRange = getSqlInString(list);
        try {
            String where = "_id IN " + idRange;
            mDB.delete(ULDbHelper.TABLE_ULLOGS, where, null);
        } catch (Exception e) {
            retval = false;
        }
        return retval;
    }

    /**
     * For rows with ids 3, 7 and 9 the loop builds "(3,7,9)", closing the parenthesis after the
     * last id.
     */
    private String getSqlInString(List<ULDbRow> list) {
        String where = "(";
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1)
                where += list.get(i).id + ")";
            else
                where += list.get(i).id + ",";
        }
        return where;
    }
}
