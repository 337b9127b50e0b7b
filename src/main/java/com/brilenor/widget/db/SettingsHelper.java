/*
 * Typed getters and setters for widget and lock screen settings, each kept under a fixed key in
 * the shared DBStoreHelper store. Each setter builds a one-entry BatchEditor and commits it at
 * once, so the value reaches the provider before the setter returns. Each getter reads with a
 * built-in default. Gravity is stored as a long and narrowed back to int on read. The decline
 * setting holds a wall-clock time in milliseconds.
 */
package com.brilenor.widget.db;

import android.content.Context;
import android.view.Gravity;

public class SettingsHelper {

    private static final String PREF_WIDGET_GRAVITY = "pref_widget_gravity";
    private static final String PREF_WIDGET_DISPLAY_WEATHER = "pref_widget_weather";
    private static final String PREF_WIDGET_USE_24_CLOCK = "pref_widget_24_clock";
    private static final String PREF_WIDGET_SHOW_EVENTS = "pref_widget_show_events";
    private static final String PREF_LOCK_ENABLED = "pref_lock_enabled";
    private static final String PREF_LOCK_SHOW_EVENTS = "pref_lock_show_events";

    /**
     * Holds a value from System.currentTimeMillis, stored as a long.
     */
    private static final String PREF_LOCK_NOTIFICATION_PERM_DECLINE_TIME = "pref_lock_notification_perm_decline_time";

    private static final boolean DEFAULT_PREF_WIDGET_DISPLAY_WEATHER = true;
    private static final boolean DEFAULT_PREF_WIDGET_SHOW_EVENTS = true;
    private static final boolean DEFAULT_PREF_WIDGET_USE_24_CLOCK = true;
    private static final boolean DEFAULT_PREF_LOCK_SHOW_EVENTS = true;
    private static final boolean DEFAULT_PREF_LOCK_ENABLED = true;
    private static final int DEFAULT_PREF_WIDGET_GRAVITY = Gravity.CENTER;

    /**
     * Both this cache and a direct constructor call use the single DBStoreHelper cached by
     * DBStoreHelper.get, so every instance reads and writes the same store.
     */
    private static SettingsHelper instance;
    private final DBStoreHelper helper;

    public SettingsHelper(Context applicationContext) {
        helper = DBStoreHelper.get(applicationContext);
    }

    public static synchronized SettingsHelper get(Context context) {
        if (instance == null) {
            instance = new SettingsHelper(context.getApplicationContext());
        }
        return instance;
    }

    public boolean widgetUse24Clock() {
        // When nothing is stored, the defaults apply: true for all boolean settings and
        // Gravity.CENTER for gravity.
        return helper.getBoolean(PREF_WIDGET_USE_24_CLOCK, DEFAULT_PREF_WIDGET_USE_24_CLOCK);
    }

    public void widgetUse24Clock(boolean newValue) {
        // commit, not apply, is used here; in BatchEditor the two behave the same and both write
        // at once.
        helper.edit().putBoolean(PREF_WIDGET_USE_24_CLOCK, newValue).commit();
    }

    public void widgetDisplayWeather(boolean newValue) {
        helper.edit().putBoolean(PREF_WIDGET_DISPLAY_WEATHER, newValue).commit();
    }

    public boolean widgetDisplayWeather() {
        return helper.getBoolean(PREF_WIDGET_DISPLAY_WEATHER, DEFAULT_PREF_WIDGET_DISPLAY_WEATHER);
    }

    public void widgetShowEvents(boolean newValue) {
        helper.edit().putBoolean(PREF_WIDGET_SHOW_EVENTS, newValue).commit();
    }

    public boolean widgetShowEvents() {
        return helper.getBoolean(PREF_WIDGET_SHOW_EVENTS, DEFAULT_PREF_WIDGET_SHOW_EVENTS);
    }

    public void widgetLockEnabled(boolean newValue) {
        helper.edit().putBoolean(PREF_LOCK_ENABLED, newValue).commit();
    }

    public boolean widgetLockEnabled() {
        return helper.getBoolean(PREF_LOCK_ENABLED, DEFAULT_PREF_LOCK_ENABLED);
    }

    public void widgetLockShowEvents(boolean newValue) {
        helper.edit().putBoolean(PREF_LOCK_SHOW_EVENTS, newValue).commit();
    }

    public boolean widgetLockShowEvents() {
        return helper.getBoolean(PREF_LOCK_SHOW_EVENTS, DEFAULT_PREF_LOCK_SHOW_EVENTS);
    }

    public void widgetGravity(int newValue) {
        // The int is widened to long and stored as decimal text; for example, 5 is stored as "5"
        // and read back as 5.
        helper.edit().putLong(PREF_WIDGET_GRAVITY, newValue).commit();
    }

    public int widgetGravity() {
        // The cast cannot lose data for values written by widgetGravity(int), since they began as
        // ints.
        return (int) helper.getLong(PREF_WIDGET_GRAVITY, DEFAULT_PREF_WIDGET_GRAVITY);
    }

    public long notificationPermDisplayDecline() {
        // Returns 0 when no decline has been recorded, which callers can test for.
        return helper.getLong(PREF_LOCK_NOTIFICATION_PERM_DECLINE_TIME, 0);
    }

    public void notificationPermDecline() {
        // Records the current time, so callers can measure how long ago the decline happened.
        helper.edit().putLong(PREF_LOCK_NOTIFICATION_PERM_DECLINE_TIME, System.currentTimeMillis()).commit();
    }
}
