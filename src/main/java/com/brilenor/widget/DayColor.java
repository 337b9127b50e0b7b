/*
 * Picks a color theme for the present moment. A connected charger overrides the weekday; otherwise
 * the weekday of TimeProvider's time selects one of seven constants. Each constant holds a hex
 * color string, a multiply color string and a drawable resource for list item backgrounds, and the
 * strings are parsed on every getter call.
 */
package com.brilenor.widget;

import android.graphics.Color;

import com.brilenor.widget.logic.TimeProvider;

import java.util.Calendar;

public enum DayColor {

    CHARG("#000000", "#000000", R.drawable.shape_charging_event_item_bg),
    MON("#1264D5", "#1264D5", R.drawable.shape_mon_event_item_bg),
    TUE("#019359", "#019359", R.drawable.shape_tue_event_item_bg),
    WED("#F9B526", "#F9B526", R.drawable.shape_wed_event_item_bg),
    THU("#822435", "#822435", R.drawable.shape_thu_event_item_bg),
    FRI("#FF6410", "#FF6410", R.drawable.shape_fri_event_item_bg),
    SAT("#474CD4", "#474CD4", R.drawable.shape_sat_event_item_bg),
    SUN("#F27474", "#F27474", R.drawable.shape_sun_event_item_bg);

    private int listShape;
    private String color;
    private String multiply;

    DayColor(String color, String multiply, int listShape) {
        this.color = color;
        this.multiply = multiply;
        this.listShape = listShape;
    }

    /**
     * All seven DAY_OF_WEEK values are covered, so the result is non-null; for example, a
     * Wednesday time with no charger gives WED. The calendar uses the default time zone and
     * locale.
     */
    public static DayColor current(boolean chargerConnected) {
        DayColor day = null;
        if (chargerConnected) {
            day = CHARG;
        } else {
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(TimeProvider.get().getTime());
            int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    day = SUN;
                    break;

                case Calendar.MONDAY:
                    day = MON;
                    break;

                case Calendar.TUESDAY:
                    day = TUE;
                    break;

                case Calendar.WEDNESDAY:
                    day = WED;
                    break;

                case Calendar.THURSDAY:
                    day = THU;
                    break;

                case Calendar.FRIDAY:
                    day = FRI;
                    break;

                case Calendar.SATURDAY:
                    day = SAT;
                    break;
            }
        }

        return day;
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed string, so every constant's
     * strings must stay valid #RRGGBB values.
     */
    public int getColor() {
        return Color.parseColor(color);
    }

    public int getMutplyColor() {
        // A null multiply gives fully transparent black.
        return multiply != null ? Color.parseColor(multiply) : Color.TRANSPARENT;
    }

    /**
     * This is a drawable resource id, not a color.
     */
    public int getListShape() {
        return listShape;
    }

}
