/*
 * Turns the provider's "keys" URI into a typed key/value store in which every value is saved as a
 * string in "_value", keyed by "_key". Reads go through readVal, which looks up one key; getLong
 * and getBoolean then parse that string and fall back to the caller's default when it is missing
 * or malformed. Writes go straight through putString, or are queued in a BatchEditor whose commit
 * replays them through the private putters. get caches one instance, built on the application
 * context.
 */
package com.brilenor.widget.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.brilenor.widget.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DBStoreHelper {

    private static DBStoreHelper sInstance;

    private final String authority;
    private final Uri providerUri;
    private final Context context;

    /**
     * Collects pending writes in memory by type and sends nothing to the provider until commit or
     * apply.
     */
    public static class BatchEditor {
        private final Map<String, String> stringValues;

        /**
         * A list rather than a set, so a key removed twice leads to two deletes.
         */
        private final List<String> removeValues;

        private final Map<String, Long> longValues;

        private final Map<String, Boolean> booleanValues;

        private DBStoreHelper dbStore;

        public BatchEditor(DBStoreHelper pDBStore) {
            dbStore = pDBStore;

            stringValues = new HashMap<>();
            removeValues = new LinkedList<>();
            longValues = new HashMap<>();
            booleanValues = new HashMap<>();
        }

        public void apply() {
            commit();
        }

        /**
         * Strings are written first, then longs, then booleans, then removals, so a key that is
         * both put and removed in one batch is deleted. Within a map, a repeated key keeps only
         * its last value. Clearing dbStore makes the editor single-use: a second commit writes
         * nothing.
         */
        public void commit() {
            if (dbStore != null) {
                for (String key : stringValues.keySet()) {
                    dbStore.putString(key, stringValues.get(key));
                }
                for (String key : longValues.keySet()) {
                    dbStore.putLong(key, longValues.get(key));
                }

                for (String key : booleanValues.keySet()) {
                    dbStore.putBoolean(key, booleanValues.get(key));
                }

                for (String key : removeValues) {
                    dbStore.remove(key);
                }

                dbStore = null;
            }
        }

        public BatchEditor remove(String pKey) {
            removeValues.add(pKey);
            return this;
        }

        public BatchEditor putString(String pKey, String pValue) {
            stringValues.put(pKey, pValue);
            return this;
        }

        public BatchEditor putBoolean(String pKey, boolean pValue) {
            booleanValues.put(pKey, pValue);
            return this;
        }

        public BatchEditor putLong(String pKey, long pValue) {
            longValues.put(pKey, pValue);
            return this;
        }

        /**
         * The int value goes into the long map, so it is read back with getLong.
         */
        public BatchEditor putInt(String pKey, long pValue) {
            longValues.put(pKey, pValue);
            return this;
        }
    }

    public DBStoreHelper(Context pContext) {
        this.context = pContext;
        authority = "content://" + pContext.getResources().getString(R.string.prefs_provider_authorities);
        providerUri = Uri.withAppendedPath(Uri.parse(authority), "keys");
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized DBStoreHelper get(Context pContext) {
        if (sInstance == null) {
            sInstance = new DBStoreHelper(pContext.getApplicationContext());
        }
        return sInstance;
    }

    public long getLong(String pKey, long pDefault) {

        long lval = pDefault;
        String val = readVal(pKey);
        try {
            // A missing key gives null, and parseLong(null) throws, so the default is returned.
            // For example, "42" yields 42, while "abc" yields pDefault.
            lval = Long.parseLong(val);
        } catch (Exception e) {
        }
        return lval;
    }

    private void putLong(String pKey, long pLong) {
        putValue(pKey, String.valueOf(pLong));
    }

    private void remove(String pKey) {
        ContentResolver resolver = getResolver();
        // Deletes every row whose key equals pKey, with the key passed as a bound argument.
        resolver.delete(providerUri(), "_key=?", new String[]{pKey});
    }

    private Uri providerUri() {
        return providerUri;
    }

    private ContentResolver getResolver() {
        return context.getContentResolver();
    }

    public BatchEditor edit()  {
        return new BatchEditor(this);
    }

    public synchronized void putString(String pKey, String pValue) {
        putValue(pKey, pValue);
    }

    private void putValue(String pKey, String pValue) {
        ContentResolver resolver = getResolver();
        ContentValues lContentValues = new ContentValues();
        lContentValues.put("_key", pKey);
        lContentValues.put("_value", pValue);

        // The provider replaces a clashing row, so writing an existing key overwrites its value.
        resolver.insert(providerUri(), lContentValues);
    }

    public synchronized String getString(String pKey, String pDefault) {
        String value = readVal(pKey);
        return value == null ? pDefault : value;
    }

    private synchronized String readVal(String pKey) {
        ContentResolver resolver = getResolver();
        Cursor lCursor = null;
        String val = null;
        try {
            // A null cursor makes moveToFirst throw; the catch then leaves val null, so the
            // caller's default applies.
            lCursor = resolver.query(providerUri(), null, "_key=?", new String[]{pKey}, null);
            if (lCursor.moveToFirst()) {
                // Only the first matching row is read.
                val = lCursor.getString(lCursor.getColumnIndex("_value"));
            }
        } catch (Exception e) {
        } finally {
            if (lCursor != null)
                lCursor.close();
        }
        return val;
    }

    public boolean getBoolean(String key, boolean def) {
        boolean lval = def;
        String val = readVal(key);
        try {
            // Null or "" keeps the default. Otherwise parseBoolean returns true only for "true" in
            // any case, so a stored "yes" reads as false, not as the default.
            if (!TextUtils.isEmpty(val)) {
                lval = Boolean.parseBoolean(val);
            }
        } catch (Exception e) {
        }
        return lval;
    }

    private void putBoolean(String key, Boolean aBoolean) {
        // Writes "true" or "false", which getBoolean parses back unchanged.
        putValue(key, aBoolean.toString());
    }
}
