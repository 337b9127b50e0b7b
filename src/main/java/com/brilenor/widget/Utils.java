/*
 * Static helpers for showing notifications and managing permissions. Some helpers read app labels
 * and notification icons from the resources of the package that posted a notification.
 * getNotificationIcon renders that icon white inside a stroked circle on a bitmap. Others check
 * and request the draw-over-apps permission, fire a notification's content intent, turn a
 * timestamp into a short relative or absolute label, and read the display size. The lookup helpers
 * catch failures and return null, so callers must accept null.
 */
package com.brilenor.widget;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.brilenor.widget.nots.NLManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Utils {
    /**
     * Both formats use the SHORT style and the default locale as it was when the class loaded; the
     * time form is used for today's timestamps and the date form for timestamps on other days.
     */
    static DateFormat notsTimeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
    static DateFormat notsDateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT);

    public static CharSequence getAppLabel(Context context, ApplicationInfo applicationInfo) {
        // Returns null if loading the label throws.
        CharSequence appName = null;
        try {
            appName = applicationInfo.loadLabel(context.getPackageManager());
        } catch (Exception e) {
            //NPE can be here
        }
        return appName;
    }

    public static Bitmap getNotificationIcon(Context context, StatusBarNotification st) {
        Bitmap icon = null;
        try {
            PackageManager pkgManager = context.getPackageManager();
            // The icon id belongs to the posting package, so it must be resolved against that
            // package's resources, not this app's.
            Resources res = pkgManager.getResourcesForApplication(st.getPackageName());
            Drawable iconDr = res.getDrawable(st.getNotification().icon);
            // SRC_IN with white keeps the icon's alpha shape and replaces every colour with white.
            iconDr.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            int bgSize = context.getResources().getDimensionPixelSize(R.dimen.lock_notification_icon_size);
            icon = Bitmap.createBitmap(bgSize, bgSize, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(icon);

            int s = context.getResources().getDimensionPixelSize(R.dimen.lock_notification_icon_width);
            iconDr.setBounds(0, 0, s, s);
            c.save();
            // Centres the icon inside the larger bitmap. For example, bgSize 48 and s 24 shift it
            // by 12 pixels on each axis; integer division drops a half pixel when the difference
            // is odd.
            c.translate((bgSize - s) / 2, (bgSize - s) / 2);
            iconDr.draw(c);
            c.restore();

            Paint circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(context.getResources().getColor(R.color.lock_notification_divider_color));
            circlePaint.setStyle(Paint.Style.STROKE);
            int strokeW = context.getResources().getDimensionPixelSize(R.dimen.lock_notification_icon_stroke_width);
            circlePaint.setStrokeWidth(strokeW);
            // The radius is bgSize/2 minus twice the stroke width. For example, bgSize 48 and
            // strokeW 2 give radius 20, so the stroke, which is centred on the path, stays inside
            // the bitmap with a margin.
            c.drawCircle(bgSize / 2, bgSize / 2, bgSize / 2 - strokeW * 2, circlePaint);
        } catch (
                PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On any failure, any partly drawn bitmap is discarded and null is returned.
            icon = null;
        } catch (Exception e) {
            //NPE can be here
            icon = null;
        }
        return icon;
    }

    public static boolean canDrawOverApps(Context context) {

        boolean result = true;
        // Below API 23 the overlay permission is granted at install time, so true is returned
        // without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.canDrawOverlays(context);
        }
        return result;
    }

    public static void startDrawOverPermissions(Activity activity) {

        try {
            // Opens the overlay-permission screen for this package. If that fails, general
            // settings are tried; if both fail the call does nothing.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Settings.ACTION_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            } catch (Exception ee) {
            }
        }
    }

    public static void openNotification(Context context, StatusBarNotification sbn) {
        //launch notification
        if (sbn.getNotification().contentIntent != null) {
            // Auto-cancel notifications are removed before their intent is sent, which matches
            // what tapping them would normally do.
            if ((sbn.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                NLManager.get(context).cancel(sbn);
            }
            try {
                // Sending fails with CanceledException when the PendingIntent is no longer valid;
                // in that case nothing is launched.
                sbn.getNotification().contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                //No need to handle this exception
            }
        }
    }

    public static String formatNotificationTime(Context context, long timeMillis) {
        long now = System.currentTimeMillis();
        // The absolute difference is used, so future times are treated like past ones. For
        // example, 90 seconds apart gives 1 minute, because toMinutes truncates. More than an hour
        // apart on today's date gives the short time, and any other day gives the short date.
        long deltaMillis = Math.abs(timeMillis - now);

        if (deltaMillis < TimeUnit.MINUTES.toMillis(1)) {
            return context.getString(R.string.now);
        } else if (deltaMillis < TimeUnit.HOURS.toMillis(1)) {
            return context.getString(R.string.nots_time_minutes, TimeUnit.MILLISECONDS.toMinutes(deltaMillis));
        } else if (DateUtils.isToday(timeMillis)) {
            return notsTimeFormat.format(new Date(timeMillis));
        } else {
            return notsDateFormat.format(new Date(timeMillis));
        }
    }

    /**
     * Same resource lookup as getNotificationIcon, without tinting or drawing; returns null on any
     * failure.
     */
    public static Drawable getRawNotificationIcon(Context context, StatusBarNotification st) {
        Drawable iconDr = null;
        try {
            PackageManager pkgManager = context.getPackageManager();
            Resources res = pkgManager.getResourcesForApplication(st.getPackageName());
            iconDr = res.getDrawable(st.getNotification().icon);
        } catch (Exception e) {
        }
        return iconDr;
    }

    public static CharSequence stringOr(CharSequence text,  CharSequence defaultText) {
        // A null or empty text yields defaultText, which may itself be null.
        return !TextUtils.isEmpty(text) ? text : defaultText;
    }

    public static SpannableString spannable(CharSequence summaryText) {
        SpannableString s;
        // Null or empty input becomes an empty SpannableString, so this never returns null.
        if (TextUtils.isEmpty(summaryText)) {
            s = new SpannableString("");
        } else {
            s = new SpannableString(summaryText);
        }
        return s;
    }

    public static float getDisplayHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Returned as a float although the metric is an int pixel count.
        int height = displayMetrics.heightPixels;
        return height;
    }

    public static int getDisplayWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        return width;
    }
}
