package com.brilenor.widget.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper behind DBProvider: one "key_value" table of text pairs. "_key" is UNIQUE, so an
 * insert with CONFLICT_REPLACE overwrites the row that holds the same key.
 */
public class DBStore extends SQLiteOpenHelper {

    private static final String DB_NAME = "key_value.db";
    private static final int DB_VERSION = 1;

    public DBStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE key_value (_key TEXT UNIQUE, _value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one version exists; a newer one starts from an empty table.
        db.execSQL("DROP TABLE IF EXISTS key_value");
        onCreate(db);
    }
}
