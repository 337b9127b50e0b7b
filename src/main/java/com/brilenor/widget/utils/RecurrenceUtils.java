/*
 * Converts the default locale's first weekday from Calendar constants to a zero-based index;
 * Saturday gives 6, Monday 1, and any other day 0.
 */
package com.brilenor.widget.utils;

import android.content.Context;

import java.util.Calendar;

public class RecurrenceUtils {

    // Zero-based day index: Sunday = 0, Monday = 1, Saturday = 6
    public static int getFirstDayOfWeek(Context context) {
        int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        return firstDayOfWeek == Calendar.SATURDAY ? 6 :
                firstDayOfWeek == Calendar.MONDAY ? 1 :
                        0;
    }
}
