/*
 * Sets up the process-wide services when the application starts: crash reporting, analytics, the
 * lock manager, the default font, an image loader, and several receivers and services. Widget
 * refreshes are triggered by time ticks, weather events and calendar events. Each refresh sends an
 * explicit ACTION_APPWIDGET_UPDATE broadcast to WidgetReceiver with the current widget ids. The
 * static Picasso instance is assigned near the end of onCreate, so getPicasso returns null until
 * onCreate reaches that step.
 */
package com.brilenor.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.brilenor.widget.events.CalendarUpdatedEvent;
import com.brilenor.widget.events.WeatherUpdatedEvent;
import com.brilenor.widget.logic.AnalyticsHelper;
import com.brilenor.widget.logic.BatteryReceiver;
import com.brilenor.widget.logic.CalendarHelper;
import com.brilenor.widget.logic.LockManager;
import com.brilenor.widget.logic.TimeProvider;
import com.brilenor.widget.logic.TimeUpdater;
import com.brilenor.widget.nots.NotificationCollectorListener;
import com.brilenor.widget.nots.TestReceiver;
import com.brilenor.widget.widget.WidgetReceiver;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.tunebrains.vectorclocklib.DigitalClockDrawer;
import com.tunebrains.vectorclocklib.VectorNumberAnimator;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class WidgetApp extends Application {
    TimeUpdater timeUpdater;
    private DigitalClockDrawer drawer;
    private Bitmap bitmap;
    private VectorNumberAnimator vectorNumberAnimator;
    /**
     * Static and assigned once in createGDPicasso.
     */
    private static Picasso picasso;


    public static Picasso getPicasso() {
        return picasso;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is set up before the rest of the setup, so failures in the later steps
        // can be reported.
        Fabric.with(this, new Crashlytics());
        AnalyticsHelper.get().init(this);

        LockManager.get().setupListener(this);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("Akkurat-Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        timeUpdater = new TimeUpdater(this);
        // Every time tick refreshes all placed widgets.
        timeUpdater.register(new TimeUpdater.TimeListener() {
            @Override
            public void timeUpdated() {
                updateWidgets(WidgetApp.this);
            }
        });

        createWidgetBg();
        // After this call, WeatherUpdatedEvent and CalendarUpdatedEvent posts reach the subscriber
        // methods below on the main thread, including any posted during the calendar fetch that
        // follows.
        EventBus.getDefault().register(this);
        CalendarHelper.get(this).fetchEvents();
        setupLogging();

        try {
            Intent i = new Intent(this, BgService.class);
            // startService can throw, for example when a background start is not allowed; the
            // failure is ignored and startup continues.
            startService(i);
        }catch (Exception e){
        }



        Intent i = new Intent (this, NotificationCollectorListener.class);
        // BIND_AUTO_CREATE creates the listener service if it is not running, for as long as the
        // binding lasts.
        bindService(i, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d("", "");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("", "");
            }
        }, Context.BIND_AUTO_CREATE);
        registerTestReceiver();
        createGDPicasso();
        setupCharging();
    }

    private void setupLogging() {
        // Plants a tree only when none exists, so repeated calls do not duplicate log output.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
    }

    private void setupCharging() {
        IntentFilter intentFilter =
                new IntentFilter();
        // ACTION_BATTERY_CHANGED is a sticky broadcast that must be registered at runtime; the
        // receiver gets the current battery state as soon as it is registered.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        BatteryReceiver receiver =
                new BatteryReceiver();
        registerReceiver(receiver, intentFilter);
    }

    private void createGDPicasso() {
        Picasso.Builder builder = new Picasso.Builder(this);
        builder.addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request data) {
                return data.uri.toString().startsWith("resource");
            }

            @Override
            public Result load(Request request, int networkPolicy) throws IOException {
                Result result = null;
                try {
                    // The URI host carries a drawable resource id of the GoodDay app
                    Context ctx = createPackageContext("com.brilenor.android", 0);
                    String host = request.uri.getHost();
                    result = new RequestHandler.Result(BitmapFactory.decodeResource(ctx.getResources(), Integer.valueOf(host)), Picasso.LoadedFrom.DISK);


                } catch (PackageManager.NameNotFoundException e) {
                }
                return result;
            }
        });

        picasso = builder.build();
    }


    private void registerTestReceiver() {
        IntentFilter filter = new IntentFilter();
        // Four custom actions, all delivered to one TestReceiver.
        filter.addAction("com.test.notification.add");
        filter.addAction("com.test.notification.remove");
        filter.addAction("com.test.time.change");
        filter.addAction("com.test.time.set");

        registerReceiver(new TestReceiver(), filter);
    }

    private void createWidgetBg() {
        drawer = new DigitalClockDrawer(this);
        vectorNumberAnimator = new VectorNumberAnimator(this);
        drawer.setVectorNumberAnimator(vectorNumberAnimator);
        vectorNumberAnimator.setNumberColor(getResources().getColor(R.color.lock_clock_number));
        drawer.setNumberSpace(getResources().getDimensionPixelSize(R.dimen.lock_clock_space));
        drawer.setNumberScale(50);
        // The drawer is measured at the same width and height as the bitmap allocated below, so
        // the two sizes must change together.
        int w = 850;
        int h = 350;

        drawer.updateTime(TimeProvider.get().getTime());
        drawer.measure(w, h);
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Targets only WidgetReceiver. When no widgets are placed, ids is an empty array and the
     * broadcast is still sent.
     */
    public static void updateWidgets(Context context) {
        Intent intent = new Intent(context, WidgetReceiver.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager widgetManger = AppWidgetManager.getInstance(context);

        ComponentName componentName = new ComponentName(context, WidgetReceiver.class);
        int[] ids = widgetManger.getAppWidgetIds(componentName);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeatherUpdated(WeatherUpdatedEvent event) {
        // Does the same refresh as updateWidgets.
        updateWhether();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalendarUpdated(CalendarUpdatedEvent event) {
        updateWidgets(this);
    }

    /**
     * Same steps as updateWidgets, using the application as the context.
     */
    private void updateWhether() {
        Intent intent = new Intent(this, WidgetReceiver.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager widgetManger = AppWidgetManager.getInstance(this);

        ComponentName componentName = new ComponentName(this, WidgetReceiver.class);
        int[] ids = widgetManger.getAppWidgetIds(componentName);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    /**
     * drawableRes must be an id from the other package's resources. If that package or id is
     * missing, a transparent drawable is returned instead of null.
     */
    public static Drawable getFailImage (Context context, int drawableRes) {
        Drawable drawable = new ColorDrawable(Color.TRANSPARENT);

        try {
            Context ctx = context.createPackageContext("com.brilenor.android", 0);
            drawable = ctx.getResources().getDrawable(drawableRes);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }

        return drawable;
    }
}
