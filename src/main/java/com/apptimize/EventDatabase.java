package com.apptimize;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The events waiting on the device to be uploaded, oldest first. */
class EventDatabase extends SQLiteOpenHelper {
    static final String TABLE = "events";

    EventDatabase(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    EventTransaction beginTransaction() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        return new EventTransaction(db);
    }

    EventWriter openWriter() {
        return new EventWriter(beginTransaction());
    }

    /** Closes the database, which writes everything out; it opens again when next used. */
    void flush() {
        close();
    }
}
