package com.brilenor.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brilenor.widget.ui.LockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric plays the phone. It creates WidgetApp from the manifest, opens the
 * launcher activity, places one home-screen widget and turns the screen off, so that the app's
 * own LockManager opens the lock screen. Each screen is saved as a PNG under target/screens.
 * Run it with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        Activity settings = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idle();
        System.out.println("settings: " + Phone.save(Phone.screenshot(settings), "settings.png")
                + " switches 24h=" + checked(settings, R.id.setting_use_24_clock_switch)
                + " weather=" + checked(settings, R.id.setting_display_weather_switch)
                + " lock=" + checked(settings, R.id.setting_lock_enabled_switch));

        int widget = Phone.addWidget(250, 110);
        Phone.idle();
        View widgetView = Phone.widgetView(widget);
        System.out.println("widget: " + Phone.save(Phone.screenshot(widgetView, 750, 330), "widget.png")
                + " text line '" + ((TextView) widgetView.findViewById(R.id.calendar_view)).getText() + "'");

        Intent lock = Phone.screenOff();
        Activity lockScreen = Robolectric.buildActivity(LockActivity.class, lock).setup().get();
        Phone.idleFor(1000);
        System.out.println("lock screen: " + Phone.save(Phone.screenshot(lockScreen), "lock.png")
                + " date '" + ((TextView) lockScreen.findViewById(R.id.calendar_view)).getText() + "'");
    }

    private static boolean checked(Activity activity, int id) {
        return ((android.widget.Checkable) activity.findViewById(id)).isChecked();
    }
}
