// Stand-in for android-providers' CalendarProvider (library not available): only constructed by
// CalendarHelper, which never reads through it; it does nothing.
package me.everything.providers.android.calendar;

import android.content.Context;

public class CalendarProvider {

    public CalendarProvider(Context context) {
    }
}
