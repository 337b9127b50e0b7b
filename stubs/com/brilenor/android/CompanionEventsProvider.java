// Stand-in for the companion calendar app's events provider (package com.brilenor.android, a
// separate app of the same maker; authority com.brilenor.calendar.provider). It serves the event
// JSON strings a run or test gives it through setEvents(...): query returns a MatrixCursor with
// the column "event" and one row per string, whatever the URI (content://.../events/<now millis>)
// or arguments; it does not parse or filter (the app does). It is not declared in the app's
// manifest, since it belongs to another app; a run registers it like the phone would:
//     Robolectric.setupContentProvider(CompanionEventsProvider.class, "com.brilenor.calendar.provider");
package com.brilenor.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CompanionEventsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.brilenor.calendar.provider";
    public static final String COLUMN_EVENT = "event";

    // Replaced as a whole, so a query on the app's fetch thread sees either the old or new list.
    private static volatile List<String> events = Collections.emptyList();

    /** Hook for a run or test: replaces the served events (each one Event JSON). */
    public static void setEvents(String... json) {
        events = json == null ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(Arrays.asList(json)));
    }

    /** Hook for a run or test: serves no events. */
    public static void clearEvents() {
        events = Collections.emptyList();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {COLUMN_EVENT});
        for (String json : events) {
            cursor.addRow(new Object[] {json});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
