/*
 * Checks how CalendarHelper loads calendar events through a Robolectric phone. Each test fixes the
 * clock at 12:00 in setUp, installs JSON rows on the companion provider, and triggers a fetch with
 * a minute tick or an explicit query. It then reads back titles and times, and an EventBus
 * subscriber records the titles visible when CalendarUpdatedEvent arrives. A provider subclass can
 * make queries throw and keeps the cursor it hands out, and the last test checks the Duration
 * parser on its own.
 */
package com.brilenor.widget.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.brilenor.android.CompanionEventsProvider;
import com.brilenor.widget.GoodDayHelper;
import com.brilenor.widget.Phone;
import com.brilenor.widget.R;
import com.brilenor.widget.events.CalendarUpdatedEvent;
import com.brilenor.widget.ui.LockActivity;
import com.brilenor.widget.utils.Duration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 8: calendar events from the companion app's provider reach CalendarHelper, the widget and the lock screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarEventsTest {

    /**
     * Millisecond units for building event times as offsets from now; DAY is 86,400,000.
     */
    private static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
    private long now;
    /**
     * Filled with the titles visible at the moment CalendarUpdatedEvent is delivered, and stays
     * null if none arrives, so matching it shows the list was already updated when the event
     * fired.
     */
    private List<String> seenByBus;

    @Before
    public void setUp() {
        Phone.idle(); // the start's own first fetch, before the companion app is there
        // Pins the clock at 12:00 so offsets such as now - HOUR stay on the same day; the
        // lock-screen row test expects now + 30 minutes to read 12:30 PM.
        TimeProvider.get().setTime(12, 0);
        now = TimeProvider.get().getTime();
        // Registers onCalendarUpdated; tearDown unregisters it so an old test instance never
        // receives a later test's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // failure is static, so it is cleared here to keep a throwing provider from carrying into
        // the next test.
        FlakyProvider.failure = null;
        Phone.reset();
    }

    @Subscribe
    public void onCalendarUpdated(CalendarUpdatedEvent event) {
        seenByBus = titles();
    }

    /**
     * Builds one provider row; more is appended after a comma, so it must already be valid JSON
     * members such as "allDay":true, and end is passed as 0 where a duration is meant to give the
     * end.
     */
    private static String event(int id, String title, long start, long end, String more) {
        return "{\"eventId\":" + id + ",\"calendarId\":1,\"title\":\"" + title + "\",\"dateStart\":" + start
                + ",\"dateEnd\":" + end + (more == null ? "" : "," + more) + "}";
    }

    /** The minute tick the system sends; CalendarHelper's TimeUpdater fetches on the main looper. */
    private static void tick() {
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Idling runs the fetch and any bus post it makes before the caller asserts.
        Phone.idle();
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (CalendarHelper.EventInfo info : CalendarHelper.get(Phone.app()).getEvents()) {
            titles.add(info.getTitle());
        }
        return titles;
    }

    @Test
    public void timeTickFetchesTodaysEventsFromCompanionApp() {
        Phone.installCompanion(
                event(1, "Ended", now - 3 * HOUR, now - 2 * HOUR, null),
                event(2, "Lunch", now - HOUR, now + HOUR, null),
                event(3, "Tomorrow", now + DAY, now + DAY + HOUR, null));
        // Only Lunch covers 12:00: Ended finished at 10:00 and Tomorrow starts a day later.
        tick();
        assertEquals(Arrays.asList("Lunch"), titles());
        assertEquals(Arrays.asList("Lunch"), seenByBus);
    }

    @Test
    public void repeatingEventMovesToTodayAndDurationGivesEnd() {
        // Daily began 21 days ago at 14:00 and repeats each day, so today's instance runs 14:00 to
        // 15:00; Call starts 12:30 and PT45M ends it at 13:15; Broken's 45M has no leading P and
        // is expected to be dropped.
        Phone.installCompanion(
                event(1, "Daily", now - 21 * DAY + 2 * HOUR, 0, "\"rrule\":\"FREQ=DAILY\",\"duration\":\"PT1H\""),
                event(2, "Call", now + 30 * MIN, 0, "\"duration\":\"PT45M\""),
                event(3, "Broken", now + 30 * MIN, 0, "\"duration\":\"45M\""));
        CalendarHelper helper = CalendarHelper.get(Phone.app());
        helper.queryEvents(true);
        // Advancing the helper's background looper 200 ms lets the query started by
        // queryEvents(true) finish before the list is read.
        shadowOf(helper.bgHandler.getLooper()).idleFor(java.time.Duration.ofMillis(200));
        List<CalendarHelper.EventInfo> events = helper.getEvents();
        assertEquals(Arrays.asList("Daily", "Call"), titles());
        // 21 days back plus 2 hours, moved onto today, begins at now + 2 h and ends one hour later
        // at now + 3 h.
        assertEquals(now + 2 * HOUR, events.get(0).getBeginTime());
        assertEquals(now + 3 * HOUR, events.get(0).getEndTime());
        assertEquals(now + 75 * MIN, events.get(1).getEndTime());
    }

    @Test
    public void sameEventsKeepTheListAndAChangedTitleReplacesTheEntry() {
        Phone.installCompanion(event(2, "Lunch", now - HOUR, now + HOUR, null));
        tick();
        List<CalendarHelper.EventInfo> events = CalendarHelper.get(Phone.app()).getEvents();
        CalendarHelper.EventInfo first = events.get(0);
        tick();
        // Identical rows on a second fetch must keep both the list object and its first entry
        // instead of rebuilding them.
        assertSame(events, CalendarHelper.get(Phone.app()).getEvents());
        assertSame(first, events.get(0));

        // Same event id with a new title: the list object is kept, but its titles must show the
        // change.
        CompanionEventsProvider.setEvents(event(2, "Team lunch", now - HOUR, now + HOUR, null));
        tick();
        assertSame(events, CalendarHelper.get(Phone.app()).getEvents());
        assertEquals(Arrays.asList("Team lunch"), titles());
    }

    /** The companion app's provider as a test drives it: it can fail, and it keeps the cursor it hands out. */
    public static class FlakyProvider extends CompanionEventsProvider {
        /**
         * Static so a test can set it before the provider instance that Robolectric creates is
         * queried.
         */
        static RuntimeException failure;
        /**
         * The last cursor returned, kept so a test can check that the helper closed it.
         */
        static Cursor handedOut;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (failure != null) throw failure;
            return handedOut = super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Test
    public void badRowIsSkippedCursorClosedAndFailedQueryKeepsEvents() {
        Phone.installCompanion(
                event(1, "Bad rule", now, now + HOUR, "\"rrule\":\"FREQ=SOMETIMES\""),
                event(2, "Lunch", now - HOUR, now + HOUR, null));
        // Puts FlakyProvider at the companion authority; the test expects it to serve the rows
        // installed just above.
        Robolectric.setupContentProvider(FlakyProvider.class, GoodDayHelper.AUTHORITY);
        tick();
        // FREQ=SOMETIMES is not a valid RFC 5545 frequency, so that row is skipped while Lunch
        // still loads.
        assertEquals(Arrays.asList("Lunch"), titles());
        assertTrue(FlakyProvider.handedOut.isClosed());

        // With every query throwing, the next fetch fails and the earlier list must survive
        // unchanged.
        FlakyProvider.failure = new IllegalStateException("provider busy");
        tick();
        assertEquals(Arrays.asList("Lunch"), titles());
    }

    @Test
    public void lockScreenShowsEventRows() {
        Phone.installCompanion(
                event(4, "Standup", now + 30 * MIN, now + 75 * MIN, null),
                event(5, "Holiday", now - 12 * HOUR, now + 12 * HOUR, "\"allDay\":true"));
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, Phone.screenOff()).setup().get();
        shadowOf(CalendarHelper.get(Phone.app()).bgHandler.getLooper()).idleFor(java.time.Duration.ofMillis(200));
        Phone.idleFor(1000);
        RecyclerView.Adapter adapter = ((RecyclerView) lock.findViewById(R.id.events_scroller)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Holders are created and bound straight from the adapter, so every item is read
            // whether or not it is laid out on screen.
            RecyclerView.ViewHolder row = adapter.createViewHolder(lock.findViewById(R.id.events_scroller), adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(((TextView) row.itemView.findViewById(R.id.title)).getText() + " | "
                    + ((TextView) row.itemView.findViewById(R.id.time)).getText());
        }
        // 12:00 plus 30 and 75 minutes gives 12:30 PM - 1:15 PM, and the allDay row shows All day
        // instead of times.
        assertEquals(Arrays.asList("Standup | 12:30 PM - 1:15 PM", "Holiday | All day"), rows);
    }

    @Test
    public void durationParsesRfc5545AndRejectsOtherText() throws Exception {
        Duration d = new Duration();
        // Input and expected milliseconds: PT1H30M is 90 minutes, or 5,400,000; P2W is 14 days, or
        // 1,209,600,000; +P1DT2H is 26 hours, or 93,600,000; a leading minus negates.
        String[][] good = {{"PT1H30M", "5400000"}, {"P2W", "1209600000"}, {"-PT15M", "-900000"}, {"+P1DT2H", "93600000"}, {"P3600S", "3600000"}};
        for (String[] c : good) {
            d.parse(c[0]);
            // Adding to 0 returns the parsed length itself.
            assertEquals(c[0], Long.parseLong(c[1]), d.addTo(0));
        }
        for (String bad : new String[]{null, "", "1D", "P", "PT", "P1DT", "PD", "P1", "P1Y", "P1T2H", "P1234567890S"}) {
            try {
                d.parse(bad);
                fail("parsed " + bad);
            } catch (ParseException expected) {
                // A failed parse must leave d adding nothing, so 7 stays 7 even though P3600S was
                // parsed successfully before.
                assertEquals(bad, 7, d.addTo(7));
            }
        }
    }
}
