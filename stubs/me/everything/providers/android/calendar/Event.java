// Stand-in for android-providers' calendar Event (library not available): a plain holder of the
// fields CalendarHelper.EventInfo compares.
package me.everything.providers.android.calendar;

public class Event {

    public long id;
    public String title;
}
