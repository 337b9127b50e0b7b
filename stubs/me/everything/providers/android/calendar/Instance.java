// Stand-in for android-providers' calendar Instance (library not available): a plain holder of
// the fields CalendarHelper.EventInfo compares.
package me.everything.providers.android.calendar;

public class Instance {

    public long id;
    public long begin;
    public long end;
}
