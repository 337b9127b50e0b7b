/*
 * Robolectric tests of what starting the app sets up and of the analytics events the settings
 * screen sends. The first test checks the started service, the receivers registered at runtime for
 * screen off, battery changes and four test actions, Crashlytics startup, logging trees and the
 * manifest boot receiver. The second test drives the settings screen and counts analytics lines in
 * the log, requiring the two analytics outputs to agree. tearDown clears the app's static state so
 * that each test starts from a fresh process state.
 */
package com.brilenor.widget;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.brilenor.widget.logic.BatteryReceiver;
import com.brilenor.widget.logic.BootReceiver;
import com.brilenor.widget.nots.TestReceiver;
import com.crashlytics.android.answers.Answers;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 (app start) and 13 (analytics). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs after each test, so singletons such as LockManager, whose receiver is registered only
     * once, do not carry over into the next test.
     */
    @After
    public void tearDown() throws Exception {
        Phone.reset();
    }

    /**
     * Returns the first runtime-registered receiver whose filter has the action, or null;
     * receivers declared only in the manifest are not searched.
     */
    private static BroadcastReceiver receiverFor(String action) {
        for (ShadowApplication.Wrapper w : shadowOf(Phone.app()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(action)) {
                return w.getBroadcastReceiver();
            }
        }
        return null;
    }

    /**
     * Counts log lines under the tag whose message equals the text exactly; any change in
     * parameter order or spacing counts as zero.
     */
    private static int count(String tag, String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.equals(message) ? 1 : 0;
        }
        return n;
    }

    /** The event as each analytics stand-in writes it: how often it reached both. */
    private static int tracked(String event, String label) {
        int firebase = count(FirebaseAnalytics.TAG,
                "event name=" + event + " params={level=screen_settings, value=" + label + "}");
        int answers = count(Answers.TAG,
                "contentView name=" + event + " attributes={screen=screen_settings, label=" + label + "}");
        // Fails when the two outputs logged the event a different number of times, so the returned
        // count stands for both.
        assertEquals(firebase, answers);
        return firebase;
    }

    @Test
    public void startingTheAppSetsUpItsParts() {
        WidgetApp app = Phone.app();
        // The first service the app started must be BgService.
        assertEquals(BgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The screen-off receiver is an anonymous class inside LockManager, so only the prefix of
        // its class name is checked.
        assertTrue(receiverFor(Intent.ACTION_SCREEN_OFF).getClass().getName().startsWith("com.brilenor.widget.logic.LockManager"));
        assertTrue(receiverFor(Intent.ACTION_BATTERY_CHANGED) instanceof BatteryReceiver);
        for (String action : new String[]{"com.test.notification.add", "com.test.notification.remove",
                "com.test.time.change", "com.test.time.set"}) {
            assertTrue(receiverFor(action) instanceof TestReceiver);
        }
        assertEquals(1, count("Fabric", "Initialized kit Crashlytics"));
        assertTrue(Timber.treeCount() > 0);
        // after a reboot the system starts the process through BootReceiver
        List<String> boot = new ArrayList<>();
        // queryBroadcastReceivers resolves manifest receivers, so this checks the static
        // declaration for the boot action in this package.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(
                new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()), 0)) {
            boot.add(info.activityInfo.name);
        }
        assertTrue(boot.contains(BootReceiver.class.getName()));
    }

    @Test
    public void settingsScreenTracksShowTogglesAndClicks() {
        ActivityController<MainActivity> settings = Robolectric.buildActivity(MainActivity.class).setup();
        Phone.idle();
        // Opening the screen logs exactly one show event, with an empty label.
        assertEquals(1, tracked("show", ""));

        settings.get().findViewById(R.id.setting_display_weather_switch).performClick();
        Phone.idle();
        assertEquals(1, tracked("pref_widget_weather", "off"));
        settings.get().findViewById(R.id.setting_display_weather_switch).performClick();
        Phone.idle();
        // the first "on" came when the screen set the switch to the stored value
        assertEquals(2, tracked("pref_widget_weather", "on"));

        settings.get().findViewById(R.id.setting_perm_notification_action).performClick();
        Phone.idle();
        assertEquals(1, tracked("click", "pref_notification_permission"));

        // Pausing logs hide once and adds no further show.
        settings.pause();
        assertEquals(1, tracked("show", ""));
        assertEquals(1, tracked("hide", ""));
    }
}
