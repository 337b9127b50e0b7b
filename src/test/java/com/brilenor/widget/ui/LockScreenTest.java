/*
 * Starts LockActivity the way the screen-off path does and checks what it shows and how it reacts.
 * It covers the date, the first three events with a more link, the notification-access prompt,
 * notification icons, slide to unlock, phone calls, the next alarm clock and the charging state.
 * Helpers seed companion events or bound notifications before lock() builds the activity, then
 * advance the main looper and CalendarHelper's background work so the events fetch is done. Touch
 * helpers dispatch synthetic motion events to the activity, and tearDown resets the shared phone
 * state.
 */
package com.brilenor.widget.ui;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilenor.widget.DayColor;
import com.brilenor.widget.Phone;
import com.brilenor.widget.R;
import com.brilenor.widget.db.SettingsHelper;
import com.brilenor.widget.logic.CalendarHelper;
import com.brilenor.widget.logic.TimeProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 (lock screen) and 11 (charging), started as the phone does. A tall phone, so the events list gets room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LockScreenTest {

    @After
    public void tearDown() throws Exception {
        Phone.reset();
    }

    /** The screen turns off, the started lock screen opens and its events fetch completes. */
    private static LockActivity lock() throws Exception {
        Intent intent = Phone.screenOff();
        // screenOff returns null when the lock is disabled, so this catches a test that turned it
        // off.
        assertNotNull(intent);
        LockActivity activity = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        // The 200 ms main idle, the background idle and the 1000 ms main idle let a fetch started
        // on the main thread run in the background and its result reach the views.
        Phone.idleFor(200);
        Phone.idleBackground(CalendarHelper.get(activity));
        Phone.idleFor(1000);
        return activity;
    }

    /** The companion app serves n events running from now for an hour. */
    private static void events(int n) {
        // Uses the wall clock, so each event is in progress when the lock opens.
        long now = System.currentTimeMillis();
        String[] json = new String[n];
        for (int i = 0; i < n; i++) {
            json[i] = "{\"eventId\":" + (i + 1) + ",\"calendarId\":1,\"title\":\"Event " + (i + 1)
                    + "\",\"dateStart\":" + now + ",\"dateEnd\":" + (now + 3600000) + "}";
        }
        Phone.installCompanion(json);
    }

    /** Notification access is granted and the system binds the listener with n active notifications. */
    private static void notifications(int n) {
        Notification[] active = new Notification[n];
        for (int i = 0; i < n; i++) {
            active[i] = new Notification.Builder(Phone.app(), "c").setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Title " + i).build();
        }
        Phone.bindListener(active);
    }

    private static void touch(LockActivity activity, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void slide(LockActivity activity, float dx) {
        // Fixed start at (300, 800); four steps of dx/4 and a release at x - dx make a leftward
        // drag.
        float x = 300, y = 800;
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) touch(activity, MotionEvent.ACTION_MOVE, x - dx * i / 4, y);
        touch(activity, MotionEvent.ACTION_UP, x - dx, y);
        Phone.idleFor(500);
    }

    private static int color(View view) {
        // Expects a ColorDrawable background; any other kind throws ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void screenOffOpensLockOnlyWhenEnabled() throws Exception {
        assertNotNull(Phone.screenOff());
        SettingsHelper.get(Phone.app()).widgetLockEnabled(false);
        // With the lock setting off, screen-off must not start anything.
        assertNull(Phone.screenOff());
    }

    @Test
    public void showsDateThreeEventsAndMoreTapShowsAll() throws Exception {
        events(5);
        LockActivity activity = lock();
        // Expected date text such as weekday, day and month name in the default locale.
        assertEquals(new SimpleDateFormat("EEEE, d MMMM").format(new Date(TimeProvider.get().getTime())),
                activity.calendarView.getText().toString());
        // Five events give three rows, a "2 more today" label and a fully opaque more holder.
        assertEquals(3, activity.eventsScroller.getAdapter().getItemCount());
        RecyclerView.ViewHolder last = activity.eventsScroller.findViewHolderForAdapterPosition(2);
        assertEquals("Event 3", ((TextView) last.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("2 more today", activity.moreEvents.getText().toString());
        assertEquals(1f, activity.moreEventsHolder.getAlpha(), 0.01f);

        // Tapping the holder lists all five events and fades the holder out.
        activity.moreEventsHolder.performClick();
        Phone.idleFor(1000);
        assertEquals(5, activity.eventsScroller.getAdapter().getItemCount());
        assertEquals(0f, activity.moreEventsHolder.getAlpha(), 0.01f);
    }

    @Test
    public void withoutAccessPromptGrantsOrRemembersDecline() throws Exception {
        LockActivity activity = lock();
        // Without notification access, the holder's first child is the prompt.
        View prompt = activity.notificationHolder.getChildAt(0);
        prompt.findViewById(R.id.grant).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(Phone.app()).getNextStartedActivity().getAction());
        prompt.findViewById(R.id.cancel).performClick();
        assertEquals(0, activity.notificationHolder.getChildCount());
        // Declining removes the prompt and stores a non-zero value, and the next lock opens
        // without the prompt's cancel button.
        assertNotEquals(0, SettingsHelper.get(activity).notificationPermDisplayDecline());

        activity.finish();
        assertNull(lock().notificationHolder.findViewById(R.id.cancel));
    }

    @Test
    public void notificationIconsThenPlusAndTapOpensList() throws Exception {
        notifications(5);
        LockActivity activity = lock();
        ViewGroup row = (ViewGroup) activity.notificationHolder.getChildAt(0);
        // Five notifications give four children in the icon row, and the last one carries the
        // transition name checked here.
        assertEquals(4, row.getChildCount());
        assertEquals("null:0:layout", ViewCompat.getTransitionName(row.getChildAt(3)));

        int[] at = new int[2];
        row.getLocationInWindow(at);
        // Tapping the row's centre through the activity's dispatch opens the list with all five
        // notifications.
        touch(activity, MotionEvent.ACTION_DOWN, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f);
        touch(activity, MotionEvent.ACTION_UP, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f);
        Phone.idleFor(1000);
        assertEquals(5, activity.eventsScroller.getAdapter().getItemCount());
    }

    @Test
    public void slidePastAThirdUnlocks() throws Exception {
        LockActivity activity = lock();
        int width = activity.slideControl.getMeasuredWidth();
        // A quarter of the control's width leaves the activity open and half finishes it, so the
        // unlock threshold lies between the two.
        slide(activity, width / 4f);
        assertFalse(activity.isFinishing());
        slide(activity, width / 2f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneCallClosesLock() throws Exception {
        LockActivity activity = lock();
        assertFalse(activity.isFinishing());
        TelephonyManager telephony = (TelephonyManager) Phone.app().getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing state on the shadow plus the phone-state broadcast is expected to finish the
        // lock.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Phone.app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        Phone.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closedLockNoLongerHearsCalls() throws Exception {
        ActivityController<LockActivity> controller = Robolectric.buildActivity(LockActivity.class, Phone.screenOff()).setup();
        // Destroyed without being finished; a later ringing state must not mark it as finishing.
        controller.pause().stop().destroy();
        TelephonyManager telephony = (TelephonyManager) Phone.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Phone.idle();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void alarmSetWhileLockIsOpenShowsOnNextMinute() throws Exception {
        LockActivity activity = lock();
        assertEquals(View.GONE, activity.landscapeAlarmHolder.getVisibility());
        AlarmManager alarms = (AlarmManager) Phone.app().getSystemService(Context.ALARM_SERVICE);
        // Two hours ahead and set after the lock opened; the next minute tick must show it as
        // short local time.
        long at = System.currentTimeMillis() + 2 * 3600_000;
        alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(at, null),
                PendingIntent.getBroadcast(Phone.app(), 0, new Intent("wake"), PendingIntent.FLAG_IMMUTABLE));
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Phone.idle();
        assertEquals(View.VISIBLE, activity.landscapeAlarmHolder.getVisibility());
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(at)), activity.alarmTitle.getText().toString());
    }

    private static void plug(int plugged) {
        // Sticky, so a receiver registered later still gets the current value; 0 means unplugged.
        Phone.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        Phone.idleFor(1000);
    }

    private static View overlay(LockActivity activity) {
        // Row 0 must be laid out, since findViewHolderForAdapterPosition returns null otherwise.
        return activity.eventsScroller.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.overlay);
    }

    @Test
    public void chargingSwitchesColoursScreenOnAndRotation() throws Exception {
        events(1);
        LockActivity activity = lock();
        // The weekday colour for the uncharged state, which the overlay must return to once power
        // is removed.
        int weekday = DayColor.current(false).getColor();
        assertEquals(weekday, color(activity.lockBgOverlay));
        assertEquals(View.GONE, overlay(activity).getVisibility());

        // USB power turns the overlay opaque black, shows the row overlay, keeps the screen on and
        // lets the sensor rotate the screen.
        plug(BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals(0xFF000000, color(activity.lockBgOverlay));
        assertEquals(View.VISIBLE, overlay(activity).getVisibility());
        assertTrue(activity.digitalClock.getKeepScreenOn());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        // Unplugging restores the day colour, hides the row overlay and locks the screen to
        // portrait.
        plug(0);
        assertEquals(weekday, color(activity.lockBgOverlay));
        assertEquals(View.GONE, overlay(activity).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
