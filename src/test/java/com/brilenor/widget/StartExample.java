/*
 * Runs one end-to-end scenario that prints results instead of asserting. It opens the settings
 * screen, a home-screen widget and then the lock screen, saves a screenshot of each through Phone,
 * and prints what each one shows. The order matters: the settings screen is paused and stopped
 * before the events and notifications are set up, and the lock screen is built only from the
 * intent that Phone.screenOff() returns. The test fails only if a step throws.
 */
package com.brilenor.widget;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilenor.widget.logic.CalendarHelper;
import com.brilenor.widget.ui.LockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric plays the phone. It creates WidgetApp from the manifest, opens the
 * launcher activity, places one home-screen widget, installs the companion calendar app with two of
 * today's events, grants notification access with two notifications active (one inbox style) and
 * turns the screen off, so that the app's own LockManager opens the lock screen. Each screen is
 * saved as a PNG under target/screens.
 * Run it with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity settings = controller.get();
        Phone.idle();
        System.out.println("settings: " + Phone.save(Phone.screenshot(settings), "settings.png")
                + " switches 24h=" + checked(settings, R.id.setting_use_24_clock_switch)
                + " weather=" + checked(settings, R.id.setting_display_weather_switch)
                + " lock=" + checked(settings, R.id.setting_lock_enabled_switch));

        // The settings screen is left before the phone's state changes, as a user would leave it.
        // Its context is still used below to build the notifications.
        controller.pause().stop();

        // Event times are relative to the wall clock. Standup starts 1,800,000 ms (30 minutes)
        // from now and ends in an hour. Gym began 30 days back and repeats daily for an hour, so
        // one of its occurrences falls on today.
        long now = System.currentTimeMillis();
        Phone.installCompanion(
                "{\"eventId\":1,\"calendarId\":1,\"title\":\"Standup\",\"dateStart\":" + (now + 1800000) + ",\"dateEnd\":" + (now + 3600000) + "}",
                "{\"eventId\":2,\"calendarId\":1,\"title\":\"Gym\",\"dateStart\":" + (now - 30 * 86400000L) + ",\"duration\":\"PT1H\",\"rrule\":\"FREQ=DAILY\"}");
        Phone.bindListener(
                new Notification.Builder(settings, "c").setSmallIcon(R.mipmap.ic_launcher).setContentTitle("Ann").setContentText("See you at 6").build(),
                new Notification.Builder(settings, "c").setSmallIcon(R.mipmap.ic_launcher).setContentTitle("Mail").setContentText("2 new")
                        .setStyle(new Notification.InboxStyle().addLine("Bills").addLine("News")).build());

        // The widget is placed at 250 by 110, and its screenshot is rendered at 750 by 330, three
        // times each side.
        int widget = Phone.addWidget(250, 110);
        Phone.idle();
        View widgetView = Phone.widgetView(widget);
        System.out.println("widget: " + Phone.save(Phone.screenshot(widgetView, 750, 330), "widget.png")
                + " text line '" + ((TextView) widgetView.findViewById(R.id.calendar_view)).getText() + "'");

        Intent lock = Phone.screenOff();
        Activity lockScreen = Robolectric.buildActivity(LockActivity.class, lock).setup().get();
        // First idle the lock screen, then drain CalendarHelper's background work, then idle
        // again. That way, results posted back to the main thread reach the views before the
        // events are listed and the screenshot is taken.
        Phone.idleFor(1000);
        Phone.idleBackground(CalendarHelper.get(lockScreen));
        Phone.idleFor(1000);
        StringBuilder events = new StringBuilder();
        for (CalendarHelper.EventInfo event : CalendarHelper.get(lockScreen).getEvents()) {
            events.append(' ').append(event.getTitle());
        }
        System.out.println("lock screen: " + Phone.save(Phone.screenshot(lockScreen), "lock.png")
                + " date '" + ((TextView) lockScreen.findViewById(R.id.calendar_view)).getText() + "'"
                + " events:" + events
                + " notification icons " + ((ViewGroup) ((ViewGroup) lockScreen.findViewById(R.id.notification_holder)).getChildAt(0)).getChildCount());
    }

    private static boolean checked(Activity activity, int id) {
        // A view id that is not Checkable throws ClassCastException.
        return ((android.widget.Checkable) activity.findViewById(id)).isChecked();
    }
}
