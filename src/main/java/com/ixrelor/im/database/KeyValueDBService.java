/*
 * A persistent string map kept in one SQLite table. getInstance(Context) makes or replaces the
 * shared instance, while getInstance() only returns it. The synchronized methods serialize reads
 * and writes on that instance through one SQLiteOpenHelper.
 */
package com.ixrelor.im.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's session store: string values under string keys in a SQLite table, kept across
 * starts. One instance serves the application; getInstance() hands it out once
 * getInstance(Context) has made it.
 */
public class KeyValueDBService {

    /**
     * The file's only table.
     */
    private static final String TABLE = "keyvalue";
    private static KeyValueDBService sInstance;

    private final Context appContext;
    private final SQLiteOpenHelper helper;

    private KeyValueDBService(Context context) {
        appContext = context.getApplicationContext();
        // Version 1; onCreate builds the table the first time the database is opened.
        helper = new SQLiteOpenHelper(appContext, "keyvalue.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Making key the PRIMARY KEY is what lets put replace an old value instead of
                // adding a second row.
                db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized KeyValueDBService getInstance(Context context) {
        // One instance per Application object: a new one (a new process, or a new test) gets its own.
        // Without a context (a screen's field set before onCreate) the instance made so far serves.
        if (sInstance == null || context != null && sInstance.appContext != context.getApplicationContext()) {
            sInstance = new KeyValueDBService(context);
        }
        return sInstance;
    }

    /** The instance made by getInstance(Context), or null before that. */
    public static KeyValueDBService getInstance() {
        return sInstance;
    }

    /** The value stored under key, or null. */
    public synchronized String findValue(String key) {
        // The key is bound as a ? argument, so any text, quotes included, is matched literally.
        // Try-with-resources closes the cursor on every path.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"value"}, "key=?",
                new String[]{key}, null, null, null)) {
            // A missing key gives null, and so does a key stored with a null value.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Same as findValue.
     */
    public String find(String key) {
        return findValue(key);
    }

    /** Stores value (null included) under key, replacing what was there. */
    public synchronized void put(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // With the primary key on key, CONFLICT_REPLACE removes the old row for that key and
        // inserts the new one.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Clears the whole store, as signing out does. */
    public synchronized void delete() {
        // A null where clause deletes every row; the table itself stays.
        helper.getWritableDatabase().delete(TABLE, null, null);
    }
}
