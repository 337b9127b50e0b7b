/*
 * Exposes one SQLite table, "key_value", as a content provider that answers only the "keys" path
 * under an authority read from resources in onCreate. Query, insert and delete each ask the
 * UriMatcher first. Any other URI, or any Throwable thrown by the database, yields null or 0
 * rather than an exception. Insert uses CONFLICT_REPLACE, so a row that clashes with an existing
 * one on a unique constraint replaces it. Update changes nothing and returns 0.
 */
package com.brilenor.widget.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.brilenor.widget.R;

public class DBProvider extends ContentProvider {

    private static final int KEYS = 1;
    private String authority;
    private DBStore openHelper;
    /**
     * Starts with NO_MATCH, so any URI other than the one registered in onCreate falls to the
     * default branches.
     */
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        openHelper = new DBStore(getContext());
        authority = getContext().getResources().getString(R.string.prefs_provider_authorities);
        // The "keys" path is registered here; until onCreate runs, every match returns NO_MATCH.
        uriMatcher.addURI(authority, "keys", KEYS);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            switch (uriMatcher.match(uri)) {
                case KEYS:
                    // The returned cursor belongs to the caller, who must close it.
                    return openHelper.getReadableDatabase().query("key_value", projection, selection, selectionArgs, null, null, sortOrder);
                default:
                    break;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        String lResult = null;
        switch (uriMatcher.match(uri)) {
            case KEYS:
                // The only URI with a type; any other URI gets null.
                lResult = "key/value";
                break;
            default:
                break;
        }
        return lResult;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            switch (uriMatcher.match(uri)) {
                case KEYS:
                    // The row id returned by the insert is dropped, so this method returns null
                    // even on success.
                    openHelper.getWritableDatabase().insertWithOnConflict("key_value", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            switch (uriMatcher.match(uri)) {
                case KEYS:
                    // Returns the number of rows deleted, which is 0 when the selection matches
                    // nothing.
                    return openHelper.getWritableDatabase().delete("key_value", selection, selectionArgs);
                default:
                    break;
            }
        } catch (Throwable e) {
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
