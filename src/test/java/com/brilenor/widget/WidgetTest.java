/*
 * Robolectric tests for the home-screen widget. Each widget is placed through Phone.addWidget and
 * refreshed by updateWidgets, minute ticks, BgService's alarm and loop, and the com.test.time.*
 * broadcasts. The clock is checked as a bitmap. clock() takes the ImageView's bitmap, and ink()
 * finds its first and last drawn columns, so width and position can be compared between updates.
 * setTime sends the time-set broadcast and idles, and text() reads the calendar line. Every test
 * starts from a pinned 12:00, and Phone.reset() runs after each.
 */
package com.brilenor.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilenor.widget.db.SettingsHelper;
import com.brilenor.widget.logic.TimeProvider;
import com.brilenor.widget.widget.WidgetReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4 (home-screen widget), 10 (background refresh) and 12 (time broadcasts) of shared/JOBS.md,
 * started as the phone does: a widget placed and updated through WidgetReceiver, BgService with
 * its repeating alarm and handler loop, minute ticks, and the com.test.time.* broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    @Before
    public void pinTheMinute() {
        // A minute turning between two updates makes WidgetReceiver re-push that update's views for
        // 3 s, over later ones; a fixed app time keeps it from turning mid-test.
        TimeProvider.get().setTime(12, 0);
    }

    @After
    public void tearDown() throws Exception {
        Phone.reset();
    }

    @Test
    public void widgetShowsClockDateAndOpensSettingsOnTap() {
        // The 250 by 110 widget gets the full date format; the 110 by 110 one gets abbreviations
        // and a narrower clock.
        int id = Phone.addWidget(250, 110);
        int small = Phone.addWidget(110, 110);
        WidgetApp.updateWidgets(Phone.app());
        Phone.idle();
        View widget = Phone.widgetView(id);

        int[] ink = ink(clock(widget));
        // More than 20 inked columns means digits were drawn; the small clock only needs more than
        // 10.
        assertTrue("clock digits drawn", ink[1] - ink[0] > 20);
        // Full weekday and month names in the default locale, since there is no event, alarm or
        // weather to show instead.
        assertEquals(new SimpleDateFormat("EEEE, d MMMM").format(new Date()), text(widget));
        ink = ink(clock(Phone.widgetView(small)));
        assertTrue("small clock drawn", ink[1] - ink[0] > 10);
        assertEquals(new SimpleDateFormat("EE, d MMM").format(new Date()), text(Phone.widgetView(small)));
        assertEquals(View.GONE, widget.findViewById(R.id.event_alarm_icon).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.weather_text).getVisibility());

        widget.findViewById(R.id.click_layout).performClick();
        Intent opened = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(WidgetSettingsActivity.class.getName(), opened.getComponent().getClassName());
        // The tap opens WidgetSettingsActivity with extra_widget set to 1, the same extra
        // SettingsTest hands to that activity.
        assertEquals(1, opened.getIntExtra("extra_widget", 0));
    }

    @Test
    public void clockFollowsGravityAnd12hSettings() {
        setTime(15, 7);
        int id = Phone.addWidget(250, 110);
        WidgetApp.updateWidgets(Phone.app());
        Phone.idleFor(10);
        int[] centre24 = ink(clock(Phone.widgetView(id)));

        SettingsHelper.get(Phone.app()).widgetGravity(Gravity.LEFT);
        SettingsHelper.get(Phone.app()).widgetUse24Clock(false);
        WidgetApp.updateWidgets(Phone.app());
        Phone.idleFor(10);
        View widget = Phone.widgetView(id);
        int[] left12 = ink(clock(widget));

        assertTrue("12 h form '3:07' is narrower than '15:07'", left12[1] - left12[0] < centre24[1] - centre24[0]);
        assertTrue("digits start at the left edge", left12[0] < centre24[0]);
        // The stored gravity is combined with CENTER_VERTICAL on the clock holder.
        assertEquals(Gravity.CENTER_VERTICAL | Gravity.LEFT,
                ((LinearLayout) widget.findViewById(R.id.clock_holder)).getGravity());
    }

    @Test
    public void textLineShowsNextEventOrAlarm() throws Exception {
        setTime(10, 0);
        // The app's pinned time, 10:00 after setTime, not the wall clock; both events are placed
        // around it.
        long now = TimeProvider.get().getTime();
        long start = now + TimeUnit.MINUTES.toMillis(30);
        // Running started 10 minutes ago and lasts another hour, while Standup starts in 30
        // minutes. With slot 0 forced, the line names Standup, not the event already under way.
        Phone.installCompanion(event(1, "Running", now - TimeUnit.MINUTES.toMillis(10), now + TimeUnit.HOURS.toMillis(1)),
                event(2, "Standup", start, start + TimeUnit.HOURS.toMillis(1)));
        int id = Phone.addWidget(250, 110);
        // A minute tick: TimeUpdater makes CalendarHelper fetch, then the widgets update.
        showFirstEventSlot();
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Phone.idle();
        View widget = Phone.widgetView(id);
        assertEquals("Standup in 30 minutes", text(widget));
        assertEquals(View.GONE, widget.findViewById(R.id.event_alarm_icon).getVisibility());

        SettingsHelper.get(Phone.app()).widgetShowEvents(false);
        // With events off, the line falls back to the full date.
        update();
        assertEquals(new SimpleDateFormat("EEEE, d MMMM").format(new Date()), text(widget));

        // An alarm that rings before the event takes its place, with the alarm icon.
        SettingsHelper.get(Phone.app()).widgetShowEvents(true);
        // Rings at 10:10, before Standup at 10:30, so it takes the line, shown as a short time in
        // the default locale.
        long ring = now + TimeUnit.MINUTES.toMillis(10);
        ((AlarmManager) Phone.app().getSystemService(Context.ALARM_SERVICE)).setAlarmClock(
                new AlarmManager.AlarmClockInfo(ring, null),
                PendingIntent.getBroadcast(Phone.app(), 7, new Intent("ring"), PendingIntent.FLAG_IMMUTABLE));
        update();
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(ring)), text(widget));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.event_alarm_icon).getVisibility());
    }

    @Test
    public void bgServiceAlarmRefreshesWidgets() throws Exception {
        int id = Phone.addWidget(250, 110);
        Phone.idle();
        // Placing a widget starts BgService. The shadow only records that start, so the test
        // creates and starts the service itself.
        Intent started = shadowOf(Phone.app()).getNextStartedService();
        assertEquals(BgService.class.getName(), started.getComponent().getClassName());
        BgService service = Robolectric.buildService(BgService.class).create().startCommand(0, 1).get();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
                (AlarmManager) Phone.app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The repeating alarm fires every 10,000 ms.
        assertEquals(TimeUnit.SECONDS.toMillis(10), alarm.interval);

        // Something the widget shows changes; only a refresh brings it to the screen.
        long ring = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2);
        ((AlarmManager) Phone.app().getSystemService(Context.ALARM_SERVICE)).setAlarmClock(
                new AlarmManager.AlarmClockInfo(ring, null),
                PendingIntent.getBroadcast(Phone.app(), 7, new Intent("ring"), PendingIntent.FLAG_IMMUTABLE));
        Phone.idle();
        String alarmText = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(ring));
        assertFalse(alarmText.equals(text(Phone.widgetView(id))));
        // Sending the scheduled alarm's PendingIntent by hand does what the alarm would, and the
        // widget then shows the alarm time.
        alarm.operation.send();
        Phone.idle();
        assertEquals(alarmText, text(Phone.widgetView(id)));

        Intent restart = new Intent(Phone.app().getPackageName() + ".restart");
        // An intent whose action is the package name plus ".restart" makes onStartCommand throw a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> service.onStartCommand(restart, 0, 2));
    }

    @Test
    public void timeBroadcastsChangeTheShownTime() {
        int id = Phone.addWidget(250, 110);
        Phone.idle();
        // The handler loop runs only once the service is created and started here.
        Robolectric.buildService(BgService.class).create().startCommand(0, 1);
        setTime(3, 7);
        // 5100 ms is one 5 s loop period plus a 100 ms margin, so the loop has run at least once
        // since the time changed.
        Phone.idleFor(5100); // BgService's 5 s loop updates the widgets
        // The copy keeps the 03:07 pixels for comparison, whatever later renders do to the
        // widget's bitmap.
        Bitmap at307 = clock(Phone.widgetView(id)).copy(Bitmap.Config.ARGB_8888, false);

        Intent change = new Intent("com.test.time.change");
        // A change of 1 hour and 0 minutes moves 03:07 forward to 04:07.
        change.putExtra("hours", 1);
        change.putExtra("minutes", 0);
        Phone.app().sendBroadcast(change);
        Phone.idleFor(5100);
        assertFalse("04:07 is drawn", at307.sameAs(clock(Phone.widgetView(id))));

        setTime(3, 7);
        Phone.idleFor(5100);
        // sameAs compares size, configuration and every pixel, so the redrawn 03:07 must match
        // exactly.
        assertTrue("03:07 again", at307.sameAs(clock(Phone.widgetView(id))));
    }

    /**
     * Builds the companion's event JSON by concatenation; the title is not escaped, so it must not
     * contain quotes.
     */
    private static String event(int id, String title, long start, long end) {
        return "{\"title\":\"" + title + "\",\"dateStart\":" + start + ",\"dateEnd\":" + end
                + ",\"eventId\":" + id + ",\"calendarId\":1}";
    }

    /** The widget's line rotates through the events and the date every 4 s (shared static state). */
    private static void showFirstEventSlot() throws Exception {
        // Both fields are private statics on WidgetReceiver; the null receiver passed to setInt
        // and setLong is valid only because they are static.
        java.lang.reflect.Field slot = WidgetReceiver.class.getDeclaredField("currentEvent");
        java.lang.reflect.Field changed = WidgetReceiver.class.getDeclaredField("lastTimeEventChanged");
        slot.setAccessible(true);
        changed.setAccessible(true);
        slot.setInt(null, 0);
        // Stamping the change time with the wall clock starts the 4 s rotation now, so the next
        // update keeps slot 0.
        changed.setLong(null, System.currentTimeMillis());
    }

    private static void update() {
        WidgetApp.updateWidgets(Phone.app());
        Phone.idle();
    }

    private static void setTime(int hours, int minutes) {
        Intent set = new Intent("com.test.time.set");
        set.putExtra("hours", hours);
        set.putExtra("minutes", minutes);
        Phone.app().sendBroadcast(set);
        // Idling lets the time broadcast be handled before the caller builds anything on the new
        // time.
        Phone.idle();
    }

    private static Bitmap clock(View widget) {
        // Assumes the clock ImageView holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.digital_clock)).getDrawable()).getBitmap();
    }

    private static String text(View widget) {
        return ((TextView) widget.findViewById(R.id.calendar_view)).getText().toString();
    }

    /** First and last column holding a drawn pixel. */
    private static int[] ink(Bitmap bitmap) {
        // left starts past the last column and right at -1, so a blank 100 px bitmap returns {100,
        // -1}, and the width checks above fail with -101.
        int left = bitmap.getWidth(), right = -1;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // The top byte of an ARGB pixel is alpha, and any non-zero alpha counts as ink.
                // The break moves on to the next column once one inked pixel is found, and since
                // columns run left to right, right ends on the last inked column.
                if ((bitmap.getPixel(x, y) >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = x;
                    break;
                }
            }
        }
        return new int[]{left, right};
    }
}
