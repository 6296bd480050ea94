package com.talnovel.dineoncampus;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
 * doesn't have: its events table in an in-memory SQLite database, taking whatever columns the app
 * writes and reads, so that adding, finding and removing events work as on a device, and one
 * visible calendar that the user may write to.
 */
public class DeviceCalendar extends ContentProvider {
    private SQLiteDatabase db;
    private final Set<String> columns = new HashSet<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        columns.add("_id");
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, visible, calendar_access_level)");
        db.execSQL("INSERT INTO calendars VALUES (3, 1, 700)");
        return true;
    }

    private void ensure(Iterable<String> names) {
        for (String name : names) {
            if (columns.add(name)) db.execSQL("ALTER TABLE events ADD COLUMN \"" + name + "\"");
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ensure(values.keySet());
        return ContentUris.withAppendedId(uri, db.insert("events", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.getPathSegments().get(0).equals("calendars")) return db.query("calendars", projection, selection, args, null, null, sortOrder);
        if (projection != null) ensure(java.util.Arrays.asList(projection));
        ensure(java.util.Arrays.asList("title", "dtstart", "dtend", "description", "eventLocation"));
        return db.query("events", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        ensure(java.util.Arrays.asList("title", "dtstart", "dtend", "description", "eventLocation"));
        return db.delete("events", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        ensure(values.keySet());
        return db.update("events", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
