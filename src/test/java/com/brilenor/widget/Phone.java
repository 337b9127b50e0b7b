/*
 * Plays the device and the user around the app under Robolectric, so tests can drive it end to
 * end. Most helpers idle the main looper before they return, so broadcasts, posted work and their
 * effects are already visible to the caller. Notifications must be built before bindListener,
 * since only those passed to it are active when the listener connects. reset runs as teardown: it
 * nulls the app's static references and then refills those that must not stay null.
 */
package com.brilenor.widget;

import android.app.Activity;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.brilenor.android.CompanionEventsProvider;
import com.brilenor.widget.db.DBStoreHelper;
import com.brilenor.widget.db.SettingsHelper;
import com.brilenor.widget.logic.AnalyticsHelper;
import com.brilenor.widget.logic.CalendarHelper;
import com.brilenor.widget.logic.LockManager;
import com.brilenor.widget.logic.NotificationExpander;
import com.brilenor.widget.logic.TimeProvider;
import com.brilenor.widget.logic.WeatherManager;
import com.brilenor.widget.nots.NLManager;
import com.brilenor.widget.nots.NotificationCollectorListener;
import com.brilenor.widget.widget.WidgetReceiver;
import com.google.android.gms.awareness.Awareness;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does what the phone does around the app: installs the companion app, places widgets, turns the
 * screen off, idles the main looper, and takes screenshots. Also clears the app's process-wide
 * singletons, which a real phone drops with the process between runs.
 */
public final class Phone {

    private Phone() {
    }

    public static WidgetApp app() {
        return (WidgetApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs every task on the main looper that is due now; delayed tasks stay queued.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock and runs whatever falls due, e.g. idleFor(60000) runs a
     * task posted with a one-minute delay.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Installs the companion calendar app: its launcher activity and its events provider. */
    public static void installCompanion(String... eventsJson) {
        // The activity gets a MAIN/LAUNCHER filter, so package manager queries for launchable
        // activities of the companion package find it.
        ComponentName main = new ComponentName(GoodDayHelper.PACKAGE_NAME, GoodDayHelper.PACKAGE_NAME + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The provider is registered under the companion's authority, so the app's content
        // resolver queries reach it.
        Robolectric.setupContentProvider(CompanionEventsProvider.class, GoodDayHelper.AUTHORITY);
        CompanionEventsProvider.setEvents(eventsJson);
    }

    /** The user grants notification access and the system binds the listener with these notifications active. */
    public static void bindListener(Notification... active) {
        // The setting holds the listener's flattened component name, as it does on a device once
        // access is granted.
        Settings.Secure.putString(app().getContentResolver(), NLManager.ENABLED_NOTIFICATION_LISTENERS,
                new ComponentName(app(), NotificationCollectorListener.class).flattenToString());
        NotificationCollectorListener service = Robolectric.buildService(NotificationCollectorListener.class).create().get();
        for (int i = 0; i < active.length; i++) {
            // Notifications get ids 1, 2, 3 and so on in the order given, all posted under the
            // app's own package.
            shadowOf(service).addActiveNotification(app().getPackageName(), i + 1, active[i]);
        }
        // Connects only after the notifications are added, so they are already active at connect
        // time.
        service.onListenerConnected();
        // Work on the listener's background handler runs first, then anything it posted to the
        // main looper.
        idleBackground(service);
        idle();
    }

    /** Runs what is queued on the background looper behind an app object's bgHandler field. */
    public static void idleBackground(Object owner) {
        try {
            // The owner's own class must declare bgHandler; getDeclaredField does not find an
            // inherited field, and the helper then throws IllegalStateException.
            Field handler = owner.getClass().getDeclaredField("bgHandler");
            handler.setAccessible(true);
            shadowOf(((Handler) handler.get(owner)).getLooper()).idle();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Places a home-screen widget of the given size in dp, as a launcher does. */
    public static int addWidget(int widthDp, int heightDp) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        int id = shadowOf(manager).createWidget(WidgetReceiver.class, R.layout.appwidget_initial_layout);
        Bundle options = new Bundle();
        // Min and max are set equal, so the widget reports one fixed size, e.g. addWidget(250,
        // 110) gives 250 by 110 dp for both bounds.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, heightDp);
        manager.updateAppWidgetOptions(id, options);
        return id;
    }

    public static View widgetView(int id) {
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
    }

    /** The screen turns off: the system broadcasts it, and returns the activity it started. */
    public static Intent screenOff() {
        // The started activity is read from the queue after idling; null means the broadcast
        // started none.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    public static Bitmap screenshot(View view, int width, int height) {
        // EXACTLY specs and a layout at the origin give the view the requested size even when it
        // was never attached to a window.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // the home screen's wallpaper behind a widget
        canvas.drawColor(0xFF303030);
        view.draw(canvas);
        return bitmap;
    }

    public static File save(Bitmap bitmap, String name) throws Exception {
        // Files go under target/screens relative to the working directory; the folder is created
        // when missing and an existing file is overwritten.
        File file = new File("target/screens", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static Bitmap screenshot(Activity activity) {
        // Renders the whole window at 720 by 1280 pixels.
        return screenshot(activity.getWindow().getDecorView(), 720, 1280);
    }

    /** Forgets everything a previous run left in static fields. */
    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[]{SettingsHelper.class, DBStoreHelper.class, CalendarHelper.class,
                WeatherManager.class, NLManager.class, TimeProvider.class, LockManager.class,
                NotificationExpander.class, AnalyticsHelper.class, WidgetReceiver.class, EventBus.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only static, non-final reference fields are cleared: finals cannot be set and
                // primitives cannot hold null, so such fields keep their values between tests.
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && !java.lang.reflect.Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    // A null singleton instance makes the next get() build a new one, as
                    // LockManager.get does.
                    field.set(null, null);
                }
            }
        }
        // The loop above set bitmaps to null, so it is given an empty map again.
        Field bitmaps = WidgetReceiver.class.getDeclaredField("bitmaps");
        bitmaps.setAccessible(true);
        bitmaps.set(null, new java.util.HashMap<Integer, Bitmap>());
        CompanionEventsProvider.clearEvents();
        Awareness.SnapshotApi.clearReading();
    }
}
