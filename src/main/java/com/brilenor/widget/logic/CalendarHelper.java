/*
 * Keeps today's list of calendar events for the widget, read as JSON rows from a content provider.
 * The constructor starts a background HandlerThread and registers a TimeUpdater listener. A fetch
 * runs on that thread through queryEvents' delayed message, and on the main thread on each time
 * broadcast. fetchEvents parses each row, moves recurring events to today's occurrence and fills a
 * missing end from the duration. It keeps events that end after now and start before today's end,
 * updates the shared events list under its lock and posts a CalendarUpdatedEvent on the EventBus.
 * A text trace of each fetch is kept for getDebugInfo.
 */
package com.brilenor.widget.logic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.ContentResolverCompat;
import android.support.v4.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Log;

import com.brilenor.widget.DayColor;
import com.brilenor.widget.GoodDayHelper;
import com.brilenor.widget.events.CalendarUpdatedEvent;
import com.brilenor.widget.utils.Duration;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.everything.providers.android.calendar.CalendarProvider;
import me.everything.providers.android.calendar.Instance;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;
import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class CalendarHelper {

    /**
     * Request code for the calendar read permission prompt; nothing in this class reads it.
     */
    public static final int READ_CALENDAR_PERM_REQ = 100;

    private final Context context;
    private final CalendarProvider calendarProvider;
    /**
     * Shared result list handed out by getEvents and changed in place under its own monitor, so
     * holders of the reference see later fetches.
     */
    private List<EventInfo> events;
    /**
     * Single instance, created lazily by get.
     */
    private static CalendarHelper instance;
    private TimeUpdater timeUpdater;
    /**
     * Bound to the looper of the HandlerThread made in the constructor; each message it handles
     * runs fetchEvents there.
     */
    Handler bgHandler;
    /**
     * Replaced at the start of each fetch, so getDebugInfo shows only the latest fetch.
     */
    private StringBuffer calendarDebug = new StringBuffer();


    public void release(){
    }

    /**
     * Can run on both the background thread and the main thread, so the final list update is
     * guarded by the events monitor; when the query throws, neither the list nor the bus is
     * touched.
     */
    public void fetchEvents() {
        synchronized (this) {
            calendarDebug = new StringBuffer();
        }
        if (hasPermission(context)) {
            Gson gson = new Gson();
            List<EventInfo> newEvents = new ArrayList<>();
            List<EventInfo> unfilteredEvents = new ArrayList<>();
            // endOfToday is 23:59:59.000 local time, startOfToday is 00:00:00.000. Both are
            // based on TimeProvider, so a manually set time shifts the window.
            Calendar endOfToday = Calendar.getInstance();
            endOfToday.setTimeInMillis(TimeProvider.get().getTime());
            endOfToday.set(Calendar.HOUR_OF_DAY, 23);
            endOfToday.set(Calendar.MINUTE, 59);
            endOfToday.set(Calendar.SECOND, 59);
            endOfToday.set(Calendar.MILLISECOND, 0);
            Calendar startOfToday = Calendar.getInstance();
            startOfToday.setTimeInMillis(TimeProvider.get().getTime());
            startOfToday.set(Calendar.HOUR_OF_DAY, 0);
            startOfToday.set(Calendar.MINUTE, 0);
            startOfToday.set(Calendar.SECOND, 0);
            startOfToday.set(Calendar.MILLISECOND, 0);
            // Color taken once per fetch from the current charging state and attached to every
            // EventInfo built in this pass.
            DayColor dayColor = DayColor.current(TimeProvider.get().isCharging());
            Cursor cursor = null;
            try {
                calendarDebug.append("Current time: " + TimeProvider.get().getTime() + "\n");
                // Reads every row, with no projection, selection or sort; each row carries one
                // event as JSON in its "event" column.
                cursor = ContentResolverCompat.query(context.getContentResolver(), GoodDayHelper.EVENTS_URI(), null, null, null, null, new CancellationSignal());
                if (cursor != null) {
                    calendarDebug.append("Return " + cursor.getCount() + " events\n");
                    while (cursor.moveToNext()){
                        // A row that fails to parse is skipped, so it does not cost the other rows.
                        try {
                            String value = cursor.getString(cursor.getColumnIndex("event"));
                            Event event = gson.fromJson(value, Event.class);
                            // Only events with a non-empty RRULE go through recurrence expansion;
                            // the rest keep their stored start.
                            if (!TextUtils.isEmpty(event.getRrule())) {
                                RecurrenceRule rule = new RecurrenceRule(event.getRrule());
                                // Iteration is anchored at the event's stored start, the first
                                // instance of the series.
                                RecurrenceRuleIterator it = rule.iterator(new DateTime(event.getDateStart()));
                                // Skips occurrences before the start of today. Example: a daily 09:00
                                // rule that started months ago. The first occurrence after the
                                // fast-forward is today at 09:00, which is not after endOfToday, so it
                                // becomes the start. Tomorrow at 09:00 is after endOfToday and stops the
                                // loop. If nothing falls today, the stored start is left unchanged.
                                it.fastForward(startOfToday.getTimeInMillis());
                                // move the start to the last occurrence that begins no later than today's end
                                while (it.hasNext()) {
                                    DateTime nextInstance = it.nextDateTime();
                                    if (nextInstance.getTimestamp() > endOfToday.getTimeInMillis()) {
                                        break;
                                    }
                                    event.setDateStart(nextInstance.getTimestamp());
                                }
                            }
                            // An end of 0 means none was stored, and the end becomes start plus
                            // the parsed duration. Example: start 09:00 with a one-hour duration
                            // gives 10:00. This runs after the recurrence step, so the end follows
                            // the moved start. A duration that fails to parse leaves the end at 0,
                            // and the check below then drops the event because 0 is not after now.
                            if (event.getDateEnd() == 0 && !TextUtils.isEmpty(event.getDuration())) {
                                try {
                                    Duration duration = new Duration();
                                    duration.parse(event.getDuration());
                                    event.setDateEnd(duration.addTo(event.getDateStart()));
                                } catch (Exception nothing) {}
                            }
                            // Keeps events still running or yet to start that begin before today's
                            // end. Example: an event from 08:00 to 09:00, checked at 10:00, ends
                            // before now and is left out.
                            if (event.getDateEnd() > TimeProvider.get().getTime() && event.getDateStart() < endOfToday.getTimeInMillis()) {
                                newEvents.add(new EventInfo(event, dayColor));
                            }
                            EventInfo ev = new EventInfo(event, dayColor);
                            unfilteredEvents.add(ev);
                            // Every parsed row, shown or not, is written to the debug trace.
                            calendarDebug.append(ev.toString());
                            calendarDebug.append("\n");
                        } catch (Exception e) {
                            calendarDebug.append("Skipped row " + e + "\n");
                        }
                    }
                } else {
                    calendarDebug.append("Return null cursor\n");
                }
            }
            catch (Exception e){
                e.printStackTrace();
                calendarDebug.append("Return exception " + Log.getStackTraceString(e) + "\n");
                // A failed query keeps the events of the last fetch.
                return;
            } finally {
                if (cursor != null) cursor.close();
            }
            // The two lists are compared both ways with contains, which uses EventInfo.equals, so
            // an added or a removed event sets changed.
            boolean changed = false;
            synchronized (events) {
                for (EventInfo event : newEvents) {
                    if (!events.contains(event)) {
                        changed = true;
                    }
                }

                for (EventInfo event : events) {
                    if (!newEvents.contains(event)) {
                        changed = true;
                    }
                }

                if (changed) {
                    calendarDebug.append("Changed true 1\n");
                    // The list is cleared and refilled rather than reassigned, so the reference
                    // returned by getEvents stays valid.
                    events.clear();
                    events.addAll(newEvents);
                } else {
                    // With the same members, stored events that have already ended or that start
                    // after today's end are pruned.
                    List<EventInfo> toRemove = new ArrayList<>();
                    for (EventInfo event : events) {
                        if (event.getEndTime() < TimeProvider.get().getTime() || event.getBeginTime() > endOfToday.getTimeInMillis()) {
                            toRemove.add(event);
                            changed = true;
                        }
                    }
                    if (changed) {
                        events.removeAll(toRemove);
                    }
                    calendarDebug.append("Changed true 2\n");
                }
            }
            // Posted after every fetch that got past the query, whether the list changed or not.
            sendCalendarUpdated();
        }
    }

    /**
     * Debounces fetches by dropping any pending message 1 and queueing a new one, 100 ms ahead
     * when instantly is true and 10 s otherwise. Example: three calls without instantly within 10
     * s lead to one fetch, 10 s after the last call.
     */
    public void queryEvents(boolean instantly) {
        bgHandler.removeMessages(1);
        bgHandler.sendEmptyMessageDelayed(1, instantly ? 100 : 10000);
    }


    /**
     * Empties the shared list in place; holders of the getEvents reference see it empty until the
     * next fetch fills it.
     */
    public synchronized void resetEvents() {
        synchronized (events) {
            events.clear();
        }
    }



    /**
     * Returns the trace of the latest fetch, or of the one in progress.
     */
    public String getDebugInfo() {
        return calendarDebug.toString();
    }

    /**
     * Wraps either a provider Event with a DayColor, or a system calendar Event with its Instance.
     * The getters below read only gdEvent, so they need the first form.
     */
    static public class EventInfo {
        private Event gdEvent;
        private DayColor dayColor;
        private me.everything.providers.android.calendar.Event event;
        private Instance instance;
        public static final int VIEW_TYPE_LARGE = -1;
        public static final int VIEW_TYPE_SMALL = -2;

        public EventInfo(Event event, DayColor dayColor) {
            this.gdEvent = event;
            this.dayColor = dayColor;
        }

        /**
         * Second form: gdEvent stays null and the color is the non-charging one.
         */
        public EventInfo(me.everything.providers.android.calendar.Event e, Instance i) {
            event = e;
            instance = i;
            dayColor = DayColor.current(false);
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("EventInfo{");
            sb.append("gdEvent=").append(gdEvent);
            sb.append(", dayColor=").append(dayColor);
            sb.append(", event=").append(event);
            sb.append(", instance=").append(instance);
            sb.append('}');
            return sb.toString();
        }

        @Override
        public boolean equals(Object obj) {
            // For an argument that is not an EventInfo, Object identity decides.
            boolean result = super.equals(obj);
            if (obj instanceof EventInfo) {
                EventInfo ev2 = (EventInfo) obj;
                result = false;
                // When either side lacks a gdEvent, the result is true as soon as any one of the
                // listed fields matches; otherwise gdEvent.isEqualsInList decides.
                if (ev2.gdEvent == null || gdEvent == null) {
                    result |= event.id == ev2.event.id;
                    result |= instance.id == ev2.instance.id;
                    result |= instance.begin == ev2.instance.begin;
                    result |= instance.end == ev2.instance.end;
                    result |= event.title == ev2.event.title;
                    result |= dayColor.name().equals(ev2.dayColor.name());
                } else {
                  result |= ev2.gdEvent.isEqualsInList(this.gdEvent);
                }
            }
            return result;
        }

        public String getTitle() {
            return gdEvent.getTitle();
        }

        public boolean isAllDay() {
            return gdEvent.isAllDay();
        }

        public long getBeginTime() {
            return gdEvent.getDateStart();
        }

        public long getEndTime() {
            return gdEvent.getDateEnd();
        }

        /**
         * Calendar id and event id joined by a colon; calendar 3 and event 42 give "3:42".
         */
        public String getKey() {
            return String.format("%d:%d", gdEvent.getCalendarId(), gdEvent.getEventId());
        }

        public Uri getImageUri(Context context){
            return TextUtils.isEmpty(gdEvent.getLocalImage()) ? TextUtils.isEmpty(gdEvent.getLocationImage()) ?
                    TextUtils.isEmpty(gdEvent.getWebImage()) ?
                            TextUtils.isEmpty(gdEvent.getMapImage()) ?
                            Uri.parse("resource://" + gdEvent.getTempLocalImage()) :
                                    Uri.parse(gdEvent.getMapImage()) :
                            Uri.parse(gdEvent.getWebImage()) :
                    Uri.parse(gdEvent.getLocationImage()) :
                    Uri.fromFile(new File(gdEvent.getLocalImage()));
        }

        public int getImageRes() {
            return gdEvent.getTempLocalImage();
        }

        public int getID() {
            return gdEvent.getEventId();
        }

        public long getCalendarId() {
            return gdEvent.getCalendarId();
        }
    }



    /**
     * Registering the time listener queues a first timeUpdated on the main looper, so a fetch
     * follows creation.
     */
    public CalendarHelper(Context app) {
        timeUpdater =  new TimeUpdater(app);
        timeUpdater.register(new TimeUpdater.TimeListener() {
            @Override
            public void timeUpdated() {
                Timber.d("TimeUpdated in CalendarHelper");
                fetchEvents();
            }
        });

        HandlerThread handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();

        // Every message runs fetchEvents on the background thread, whatever its what value.
        bgHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                fetchEvents();
            }
        };
        context = app;
        calendarProvider = new CalendarProvider(context);
        registerReceiver();
        events = new ArrayList<>();
    }

    private void registerReceiver() {
        if (hasPermission(context)) {
        }
    }



    /**
     * Built from the application context, so the process-wide instance holds no Activity.
     */
    public static synchronized CalendarHelper get(Context context) {
        if (instance == null) {
            instance = new CalendarHelper(context.getApplicationContext());
        }
        return instance;
    }


    public boolean hasPermission(Context context) {
        return true;
    }

    /**
     * Returns the live list, not a copy; iterating it outside its monitor can overlap a fetch that
     * is changing it.
     */
    public synchronized List<EventInfo> getEvents() {
        return events;
    }

    /**
     * Schedules a fetch 100 ms later.
     */
    public void permissionsGranted() {
        registerReceiver();
        queryEvents(true);
    }

    public void permissionsNotGranted() {

    }

    /**
     * The posted event carries no data.
     */
    public void sendCalendarUpdated() {
        EventBus.getDefault().post(new CalendarUpdatedEvent());
    }



}
