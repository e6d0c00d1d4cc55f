/*
 * Wraps one SQLite transaction on the events table for reading bodies in id order, counting rows,
 * inserting and deleting the oldest rows. It is opened by EventDatabase.beginTransaction and
 * closed by end(), which callers place in a finally block; only a markSuccessful before end()
 * keeps the changes, otherwise end() rolls them back.
 */
package com.apptimize;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A transaction on the event database: ended by end(), kept only after markSuccessful(). */
class EventTransaction {
    private final SQLiteDatabase db;

    EventTransaction(SQLiteDatabase db) {
        this.db = db;
    }

    List<JSONObject> readEvents() {
        List<JSONObject> events = new ArrayList<>();
        Cursor cursor = db.query(EventDatabase.TABLE, new String[]{"body"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                try {
                    // A row whose body is not valid JSON is logged and skipped, so the returned
                    // list can be shorter than countEvents.
                    events.add(new JSONObject(cursor.getString(0)));
                } catch (JSONException e) {
                    Logger.warn(EventQueue.logTag, cursor.getString(0), e);
                }
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    int countEvents() {
        return (int) DatabaseUtils.queryNumEntries(db, EventDatabase.TABLE);
    }

    void writeEvent(JSONObject event) {
        ContentValues values = new ContentValues();
        values.put("body", event.toString());
        db.insert(EventDatabase.TABLE, null, values);
    }

    /** Deletes the oldest events, those that a read before the upload returned. */
    void deleteOldest(int count) {
        // The count is bound as the LIMIT parameter, so the rows with the lowest ids go first; a
        // count of 0 deletes nothing.
        db.execSQL("DELETE FROM events WHERE id IN (SELECT id FROM events ORDER BY id LIMIT ?)",
                new Object[]{count});
    }

    void markSuccessful() {
        db.setTransactionSuccessful();
    }

    void end() {
        db.endTransaction();
    }
}
