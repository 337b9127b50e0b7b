/*
 * Helps the widget work with a separate calendar app identified by PACKAGE_NAME. It checks whether
 * that app is installed, gets its launch intent, sends the user to its store page and builds a
 * content URI for its events provider.
 */
package com.brilenor.widget;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brilenor.widget.logic.TimeProvider;

public class GoodDayHelper {

    public static final String PACKAGE_NAME = "com.brilenor.android";
    public static final String AUTHORITY = "com.brilenor.calendar.provider";
    public static final String READ_PERMISSION = AUTHORITY + ".events.READ";
    public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/events");
    /**
     * Appends the current time from TimeProvider as the trailing id segment of CONTENT_URI.
     */
    public static final Uri EVENTS_URI() {
        return ContentUris.withAppendedId(CONTENT_URI, TimeProvider.get().getTime());
    }

    /**
     * Returns the calendar app's launch intent, or null when the app isn't installed or the lookup
     * throws.
     */
    public static Intent editEvent(Context context, int eventid) {
        Intent intent = null;
        try {
            intent = context.getPackageManager()
                    .getLaunchIntentForPackage(PACKAGE_NAME);
        } catch (Exception e) {

        }
        return intent;
    }

    public static boolean isInstalled(Context context) {
        boolean result = false;
        try {
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(PACKAGE_NAME);
            result = intent != null;
        } catch (Throwable t) {

        }
        return result;
    }

    /**
     * If no app handles the market: link, startActivity throws and the store's web page is opened
     * instead.
     */
    public static void openMarket(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id="+PACKAGE_NAME));
            context.startActivity(intent);
        } catch (Exception err) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id="+PACKAGE_NAME));
            context.startActivity(intent);
        }
    }

}
