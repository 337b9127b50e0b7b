/*
 * Renders a home-screen clock widget. For each widget id it builds RemoteViews holding a bitmap
 * clock, a text line showing an upcoming calendar event, the next alarm time or today's date, and
 * optional weather. Sizes come from the AppWidgetManager option bundle, converted from dp to
 * pixels and into 74dp cells; the cell counts pick the text size, the date pattern and the digit
 * spacing. One static BitmapClockDrawer serves every widget, while each widget id keeps its own
 * bitmap in a static map that is reallocated when the computed clock size changes. When the drawer
 * reports a changed time, a main-thread Runnable redraws and pushes the bitmap repeatedly for up
 * to three seconds; otherwise a single frame is drawn.
 */
package com.brilenor.widget.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;

import com.brilenor.widget.R;
import com.brilenor.widget.WidgetApp;
import com.brilenor.widget.WidgetSettingsActivity;
import com.brilenor.widget.db.SettingsHelper;
import com.brilenor.widget.logic.CalendarHelper;
import com.brilenor.widget.logic.TimeProvider;
import com.brilenor.widget.logic.WeatherManager;
import com.google.android.gms.awareness.state.Weather;
import com.tunebrains.vectorclocklib.VectorNumberAnimator;
import com.tunebrains.vectorclocklib.bitmap.BitmapClockDrawer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WidgetReceiver extends AppWidgetProvider {

    /**
     * Index into the list of upcoming events, where an index equal to the list size means "show
     * date or alarm". It is static, so the rotation is shared by all widgets and all receiver
     * instances.
     */
    static int currentEvent = 0;

    private String dateFormat = "EEEE, d MMMM";
    /**
     * Shared by every widget id and created lazily on the first onUpdate. calcClockSize returns a
     * 1x1 placeholder while it is still null.
     */
    static BitmapClockDrawer drawer;
    static VectorNumberAnimator vectorNumberAnimator;
    /**
     * Pixel width, rounded down to whole 74dp cells, of the widget processed most recently by
     * onUpdate.
     */
    static int lastUpdatedWidth;

    /**
     * One clock bitmap per widget id. onUpdate recycles and replaces an entry whenever
     * calcClockSize yields different dimensions, and the animation Runnable reads from this map
     * under the class lock.
     */
    private static HashMap<Integer, Bitmap> bitmaps = new HashMap<>();
    /**
     * City text used by the most recent weather update, kept across instances so the city line is
     * shown only when the value changes.
     */
    private static String lastCitySet = "";


    /**
     * On a resize, recomputes the width and asks WidgetApp to refresh all widgets, holding the
     * same class lock that the animation Runnable takes.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        synchronized (WidgetReceiver.class) {
            int newWidth = getWidgetWidth(context, newOptions);
            WidgetApp.updateWidgets(context);
            if (newWidth != lastUpdatedWidth) {
            }
        }
    }


    /**
     * Returns exactly getWidgetHeight for this widget's options. It also replaces the textPaint
     * field with a paint at the current text size.
     */
    private int getWidgetHeightNoText(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        int textSize = getTextSize(appWidgetManager, appWidgetId, context);
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        Rect bounds = new Rect();
        textPaint.getTextBounds("W", 0, 1, bounds);

        int widgetHeight = getWidgetHeight(context, appWidgetManager.getAppWidgetOptions(appWidgetId));
        int maxHeight = Math.round(widgetHeight);
        return maxHeight;
    }

    /**
     * Computes the clock bitmap size in pixels. The height is the widget's minimum height, and the
     * width is what the drawer needs to draw 24:00 at that height. Digit spacing is set to the
     * small dimension when the widget is one cell high or one cell wide. Both values are clamped
     * to at least 1, because Bitmap.createBitmap rejects a zero width or height.
     */
    private Pair<Integer, Integer> calcClockSize(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int widgetWidth, int widgetHeight) {
        if (drawer == null) {
            return Pair.create(1, 1);
        } else {
            int textSize = getTextSize(appWidgetManager, appWidgetId, context);
            textPaint = new Paint();
            textPaint.setTextSize(textSize);
            Rect bounds = new Rect();
            textPaint.getTextBounds("2p", 0, 2, bounds);

            int heightSize = getHeightSize(context, appWidgetManager.getAppWidgetOptions(appWidgetId));
            int widthSize = getWidthSize(context, appWidgetManager.getAppWidgetOptions(appWidgetId));

            int realWidth = getWidgetRealWidth(context, appWidgetManager.getAppWidgetOptions(appWidgetId));
            int realHeight = getWidgetRealHeight(context, appWidgetManager.getAppWidgetOptions(appWidgetId));

            // A one-cell dimension leaves little room, so the tighter number space is used; for
            // example, a 4x1 widget gets lock_clock_space_small.
            if (heightSize == 1 || widthSize == 1) {
                drawer.setNumberSpace(context.getResources().getDimensionPixelSize(R.dimen.lock_clock_space_small));
            } else {
                drawer.setNumberSpace(context.getResources().getDimensionPixelSize(R.dimen.lock_clock_space));
            }
            int clockWidth = drawer.getMinWidth(realHeight);
            int clockHeight = realHeight;

            Log.d("WidgetReceiver", "clockSize: " + clockWidth + "x" + clockHeight);

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(TimeProvider.get().getTime());
            int h = c.get(Calendar.HOUR_OF_DAY);
            int m = c.get(Calendar.MINUTE);

            // widest possible time, so the bitmap never needs to grow
            final int tw = Math.round(drawer.minWidth(24, 0, clockHeight));
            return Pair.create(Math.max(1, tw), Math.max(1, clockHeight));
        }
    }

    Paint textPaint;

    /**
     * Builds and pushes the views for each id in turn. The order matters: sdf must be assigned
     * before updateDateOrEvent, which formats the date with it, and the bitmap must exist in the
     * map before drawing. The method is synchronized on the instance, while the Runnable it posts
     * locks on the class.
     */
    @Override
    public synchronized void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        final int N = appWidgetIds.length;

        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            // lastUpdatedWidth ends up holding the width of the last id in the array.
            lastUpdatedWidth = getWidgetWidth(context, appWidgetManager.getAppWidgetOptions(appWidgetId));

            sdf = new SimpleDateFormat(getDateFormat(appWidgetManager, appWidgetId, context));
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_initial_layout);

            updateDateOrEvent(context, views, appWidgetManager, appWidgetId);
            updateWeather(context, views, appWidgetManager, appWidgetId);

            try {
                // Tapping the widget opens the settings activity with extra_widget set to 1.
                // Request code 0 and no flags means every widget id reuses the same PendingIntent.
                final Intent openAppIntent = new Intent(context, WidgetSettingsActivity.class);
                openAppIntent.putExtra("extra_widget", 1);
                views.setOnClickPendingIntent(R.id.click_layout, PendingIntent.getActivity(context, 0, openAppIntent, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            final AtomicInteger currentWidth = new AtomicInteger();
            final AtomicInteger currentHeight = new AtomicInteger();

            // First run: builds the shared drawer and animator with transparent background and
            // fixed number scale, then sizes, measures and seeds it with the current time before
            // allocating the first bitmap.
            if (drawer == null) {
                drawer = new BitmapClockDrawer(context);
                drawer.setSmall(true);
                drawer.setBackgroundColor(Color.TRANSPARENT);

                vectorNumberAnimator = new VectorNumberAnimator(context);
                drawer.setVectorNumberAnimator(vectorNumberAnimator);
                vectorNumberAnimator.setNumberColor(context.getResources().getColor(R.color.lock_clock_number));

                drawer.setNumberScale(30);
                Pair<Integer, Integer> clockSize = calcClockSize(context, appWidgetManager, appWidgetId, getWidgetWidth(context, appWidgetManager.getAppWidgetOptions(appWidgetId)), getWidgetHeight(context, appWidgetManager.getAppWidgetOptions(appWidgetId)));
                measureDrawer(context);
                drawer.updateTime(TimeProvider.get().getTime());

                final Bitmap bitmap = Bitmap.createBitmap(clockSize.first, clockSize.second, Bitmap.Config.ARGB_8888);
                bitmaps.put(appWidgetId, bitmap);

                currentWidth.set(clockSize.first);
                currentHeight.set(clockSize.second);
            } else {
                // The drawer already exists: the bitmap is reused only when its width and height
                // both still equal the new clock size; otherwise the old one is recycled and a
                // fresh ARGB_8888 bitmap replaces it.
                final Pair<Integer, Integer> clockSize = calcClockSize(context, appWidgetManager, appWidgetId, getWidgetWidth(context, appWidgetManager.getAppWidgetOptions(appWidgetId)), getWidgetHeight(context, appWidgetManager.getAppWidgetOptions(appWidgetId)));
                measureDrawer(context);

                currentWidth.set(clockSize.first);
                currentHeight.set(clockSize.second);

                Bitmap bitmap = bitmaps.get(appWidgetId);
                if (bitmap == null || bitmap.getWidth() != clockSize.first || bitmap.getHeight() != clockSize.second) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }

                    bitmap = Bitmap.createBitmap(clockSize.first, clockSize.second, Bitmap.Config.ARGB_8888);
                    bitmaps.put(appWidgetId, bitmap);
                }
            }
            // The user's horizontal gravity is combined with BOTTOM for the digits inside the
            // bitmap and with CENTER_VERTICAL for the layout containers. The calendar holder uses
            // BOTTOM instead.
            int gravity = SettingsHelper.get(context).widgetGravity();
            drawer.setAnimated(false);
            drawer.setGravity(Gravity.BOTTOM | gravity);
            try {
                views.setInt(R.id.widget_root, "setGravity", Gravity.CENTER_VERTICAL | gravity);
                views.setInt(R.id.clock_holder, "setGravity", Gravity.CENTER_VERTICAL | gravity);
                views.setInt(R.id.weather_layout, "setGravity", Gravity.CENTER_VERTICAL | gravity);
                views.setInt(R.id.calendar_holder, "setGravity", Gravity.BOTTOM | gravity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            drawer.setIs24h(SettingsHelper.get(context).widgetUse24Clock());
            // Animation is switched back on before updateTime, whose boolean result chooses
            // between the animated loop and a single draw.
            drawer.setAnimated(true);

            final boolean timeChanged = drawer.updateTime(TimeProvider.get().getTime());

            // Start time of the three-second animation window checked inside the Runnable.
            final long started = System.currentTimeMillis();

            if (timeChanged) {
                // redraw the animated digits repeatedly for up to three seconds
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (WidgetReceiver.class) {
                            final Bitmap bitmap = bitmaps.get(appWidgetId);
                            if (bitmap.isRecycled()) {
                                return;
                            }

                            drawer.draw(bitmap);
                            views.setImageViewBitmap(R.id.digital_clock, bitmap);
                            handler.removeCallbacks(this);
                            if (bitmap.getWidth() == currentWidth.get() && !(bitmap.getHeight() != currentHeight.get() && !bitmap.isRecycled())) {
                                try {
                                    appWidgetManager.updateAppWidget(appWidgetId, views);
                                } catch (Throwable t) {
                                    // updateAppWidget failures, including Throwable errors such as
                                    // OutOfMemoryError, are swallowed with a GC request, so the
                                    // animation loop keeps going.
                                    System.gc();
                                }
                                if (timeChanged && System.currentTimeMillis() - started < TimeUnit.SECONDS.toMillis(3)) {
                                    handler.postDelayed(this, 1);
                                }
                            }
                        }
                    }
                }, 1);
            } else {
                // Without a time change, one frame is drawn. If the stored bitmap no longer
                // matches this pass's size, onUpdate returns here without pushing the views.
                final Bitmap bitmap = bitmaps.get(appWidgetId);
                if (!bitmap.isRecycled()) {
                    drawer.draw(bitmap);
                    views.setImageViewBitmap(R.id.digital_clock, bitmap);
                    if (bitmap.getWidth() != currentWidth.get() || (bitmap.getHeight() != currentHeight.get() && !bitmap.isRecycled())) {
                        return;
                    }
                    try {
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    } catch (Throwable t) {
                        System.gc();
                    }
                }
            }
            // Pushes the views built above; in the animated case the bitmap is set later by the
            // Runnable.
            try {
                appWidgetManager.updateAppWidget(appWidgetId, views);
            } catch (Throwable t) {
                System.gc();
            }
        }
    }

    /**
     * Measures the drawer for the current hour and minute at the fixed clock_height dimension.
     * This is independent of the bitmap size from calcClockSize, which always uses 24:00.
     */
    private void measureDrawer(Context context) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(TimeProvider.get().getTime());
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        drawer.measure(Math.round(drawer.minWidth(h, m, context.getResources().getDimensionPixelSize(R.dimen.clock_height))), context.getResources().getDimensionPixelSize(R.dimen.clock_height));
    }

    /**
     * Bound to the main looper, so animation frames run on the UI thread regardless of the calling
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    SimpleDateFormat sdf;

    /**
     * Wider than one cell uses full names, e.g. "Monday, 5 March"; one cell or less uses
     * abbreviations, e.g. "Mon, 5 Mar". The chosen pattern is also stored in the dateFormat field.
     */
    private String getDateFormat(AppWidgetManager appWidgetManager, int appWidgetId, Context context) {
        Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int widthSize = getWidthSize(context, newOptions);

        if (widthSize > 1) {
            dateFormat = "EEEE, d MMMM";
        } else {
            dateFormat = "EE, d MMM";
        }
        return dateFormat;
    }

    /**
     * Large text size when the widget spans more than one 74dp cell horizontally, small otherwise.
     */
    private int getTextSize(AppWidgetManager appWidgetManager, int appWidgetId, Context context) {
        int textSize;
        Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int widthSize = getWidthSize(context, newOptions);

        if (widthSize > 1) {
            textSize = context.getResources().getDimensionPixelSize(R.dimen.widget_calendar_view_text_size_large);
        } else {
            textSize = context.getResources().getDimensionPixelSize(R.dimen.widget_calendar_view_text_size_small);
        }


        return textSize;
    }

    /**
     * Maximum width in pixels rounded down to whole 74dp cells. Example: 250dp at density 2 gives
     * 500px, 500/148 = 3 cells, and 3*74*2 = 444px.
     */
    private int getWidgetWidth(Context context, Bundle newOptions) {
        int width = Math.round(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) * context.getResources().getDisplayMetrics().density);
        int heightSize = (int) (getWidgetHeight(context, newOptions) / (74 * context.getResources().getDisplayMetrics().density));

        int widthSize = (int) (width / (74 * context.getResources().getDisplayMetrics().density));
        width = Math.round(widthSize * 74 * context.getResources().getDisplayMetrics().density);

        return width;
    }

    /**
     * Minimum width in pixels with no cell rounding; calcClockSize uses the matching height as the
     * clock height.
     */
    private int getWidgetRealWidth(Context context, Bundle newOptions) {
        return Math.round(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) * context.getResources().getDisplayMetrics().density);
    }

    private int getWidgetRealHeight(Context context, Bundle newOptions) {
        return Math.round(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT) * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Number of whole 74dp cells in the maximum width. Example: 140dp at any density gives 1,
     * which selects the small text and the short date.
     */
    public int getWidthSize(Context context, Bundle newOptions) {
        int width = Math.round(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) * context.getResources().getDisplayMetrics().density);
        int widthSize = (int) (width / (74 * context.getResources().getDisplayMetrics().density));
        return widthSize;
    }

    public int getHeightSize(Context context, Bundle newOptions) {
        int height = Math.round(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) * context.getResources().getDisplayMetrics().density);
        int heightSize = (int) (height / (74 * context.getResources().getDisplayMetrics().density));
        return heightSize;
    }

    /**
     * Maximum height rounded down to whole cells. For a single-cell height, space is subtracted
     * for the text below. Example at density 2 with 100dp: height 200, 1 cell, needHeight 148.
     * That becomes 200-46 = 154 without weather, or 148-64 = 84 with weather.
     */
    private int getWidgetHeight(Context context, Bundle newOptions) {
        int height = Math.round(newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) * context.getResources().getDisplayMetrics().density);
        int heightSize = (int) (height / (74 * context.getResources().getDisplayMetrics().density));

        int needHeight = Math.round(heightSize * 74 * context.getResources().getDisplayMetrics().density);

        if (heightSize == 1) {
            Weather weather = WeatherManager.get(context).getWeather();
            if (weather == null) {
                needHeight = height - Math.round(23 * context.getResources().getDisplayMetrics().density);
            } else {
                needHeight = needHeight - Math.round(32 * context.getResources().getDisplayMetrics().density);
            }

        }
        return needHeight;
    }

    /**
     * Wall-clock time of the last rotation step, static so every update shares the four-second
     * pacing.
     */
    private static long lastTimeEventChanged = 0;

    /**
     * Fills the calendar line. It shows an upcoming event, or the next alarm's time when that
     * alarm fires before the event, or the date when there is neither. The alarm icon starts
     * hidden and is shown only on the alarm branches.
     */
    private void updateDateOrEvent(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId) {
        List<CalendarHelper.EventInfo> info = CalendarHelper.get(context).getEvents();

        StringBuilder builder = new StringBuilder();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmManager.AlarmClockInfo nextAlarm = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nextAlarm = alarmManager.getNextAlarmClock();
        }

        views.setViewVisibility(R.id.event_alarm_icon, View.GONE);

        // Only events whose begin time is still in the future are kept, in the order
        // CalendarHelper returned them.
        List<CalendarHelper.EventInfo> actualList = new ArrayList<>();
        for (CalendarHelper.EventInfo ev : info) {
            if (ev.getBeginTime() > TimeProvider.get().getTime()) {
                actualList.add(ev);
            }
        }

        CalendarHelper.EventInfo e = null;

        if (actualList.size() > 0) {
            Log.d("dddddd", "currentEventUpdate");

            // cycle through upcoming events (plus one slot for the date) every few seconds
            long diff = (Math.abs(lastTimeEventChanged - System.currentTimeMillis()));
            // The rotation advances at most once per four seconds, and only when an update
            // arrives. With two upcoming events, currentEvent cycles 0, 1, 2, 0, and at 2 no event
            // is picked, so the date or alarm branch runs.
            if (diff > TimeUnit.SECONDS.toMillis(4)) {
                lastTimeEventChanged = System.currentTimeMillis();
                currentEvent++;
                if (currentEvent >= actualList.size() + 1) {
                    currentEvent = 0;
                }
            }

            if (currentEvent < actualList.size()) {
                try {
                    e = actualList.get(currentEvent);
                } catch (Exception ignore) {

                }
            }
        }

        if (e != null && SettingsHelper.get(context).widgetShowEvents()) {

            // An alarm that fires before the chosen event takes precedence and shows its short,
            // locale-formatted time instead of the event.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && nextAlarm != null && e.getBeginTime() > nextAlarm.getTriggerTime()) {
                views.setViewVisibility(R.id.event_alarm_icon, View.VISIBLE);
                SimpleDateFormat timeFormat = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, Locale.getDefault());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.append(timeFormat.format(new Date(nextAlarm.getTriggerTime())));
                }
            } else {

                builder.append(e.getTitle());


                // Truncated hours until the event, falling back to minutes under one hour. For
                // example, 90 minutes gives "1 hours" and 40 minutes gives "40 minutes". All-day
                // events show only the title.
                if (!e.isAllDay()) {
                    builder.append(" in ");
                    long diff = e.getBeginTime() - TimeProvider.get().getTime();

                    long hours = TimeUnit.MILLISECONDS.toHours(diff);
                    if (hours == 0) {
                        String txt = String.format("%d minutes", TimeUnit.MILLISECONDS.toMinutes(diff));
                        builder.append(txt);
                    } else {
                        String txt = String.format("%d hours", hours);
                        builder.append(txt);
                    }
                }
            }
        } else {
            // With no event shown, the date formatted by sdf appears unless an alarm is pending,
            // in which case the alarm time and icon appear.
            if (nextAlarm == null) {
                builder.append(sdf.format(new Date()));
            } else {
                views.setViewVisibility(R.id.event_alarm_icon, View.VISIBLE);
                SimpleDateFormat timeFormat = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, Locale.getDefault());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.append(timeFormat.format(new Date(nextAlarm.getTriggerTime())));
                }
            }
        }

        views.setTextViewTextSize(R.id.calendar_view, TypedValue.COMPLEX_UNIT_PX, getTextSize(appWidgetManager, appWidgetId, context));
        views.setTextViewText(R.id.calendar_view, builder.toString());
    }

    /**
     * Shows the rounded Celsius temperature with the icon mapped from the condition, e.g. 21.6
     * becomes "22º". A condition mapped to -1 hides only the icon. Missing weather or the setting
     * turned off hides the text, the icon and the city.
     */
    private void updateWeather(Context context, RemoteViews views, AppWidgetManager appWidgetManager, int appWidgetId) {
        Weather weather = WeatherManager.get(context).getWeather();

        int newVisText = View.VISIBLE;
        int newVisIcon = View.VISIBLE;
        int newVisCity;
        if (weather != null && SettingsHelper.get(context).widgetDisplayWeather()) {
            views.setTextViewText(R.id.weather_text, String.format("%dº", Math.round(weather.getTemperature(Weather.CELSIUS))));
            int iconRes = WeatherManager.weatherCondition(weather);
            if (iconRes == -1) {
                newVisIcon = View.GONE;
            } else {
                views.setImageViewResource(R.id.weather_icon, iconRes);
            }
            String city = "";
            // The city line is visible only when its text differs from lastCitySet, the value from
            // the previous update of any widget.
            if (!city.equals(lastCitySet)) {
                newVisCity = View.VISIBLE;
            } else {
                newVisCity = View.GONE;
            }
            lastCitySet = city;
            views.setTextViewText(R.id.weather_city, city);
        } else {
            newVisCity = View.GONE;
            newVisText = View.GONE;
            newVisIcon = View.GONE;
        }

        views.setViewVisibility(R.id.weather_text, newVisText);
        // Weather text and city use the same size as the calendar line, so all text scales
        // together with the widget width.
        views.setTextViewTextSize(R.id.weather_text, TypedValue.COMPLEX_UNIT_PX, getTextSize(appWidgetManager, appWidgetId, context));
        views.setTextViewTextSize(R.id.weather_city, TypedValue.COMPLEX_UNIT_PX, getTextSize(appWidgetManager, appWidgetId, context));
        views.setViewVisibility(R.id.weather_icon, newVisIcon);
        views.setViewVisibility(R.id.weather_city, newVisCity);
    }

}
