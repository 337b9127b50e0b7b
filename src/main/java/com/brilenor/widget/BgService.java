/*
 * Refreshes widgets in the background through WidgetApp.updateWidgets on two timers set up in
 * onCreate. One is an inexact repeating alarm that broadcasts the package-specific action; the
 * other is a handler loop on the service's main thread. onDestroy stops only the handler loop.
 * When the task is removed, a one-shot wakeup alarm with the same action is set five seconds
 * ahead.
 */
package com.brilenor.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Keeps widgets refreshed two ways: a repeating alarm broadcast and a handler loop that runs every
 * 5 seconds while the service lives.
 */
public class BgService extends Service {

    /**
     * Created in onCreate; it carries the 5-second loop and is emptied in onDestroy.
     */
    Handler uiHandler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        uiHandler = new Handler();

        Log.d("asdfasdfsf", "onCreate");

        IntentFilter intentFilter = new IntentFilter();
        String action = getAction();
        intentFilter.addAction(action);

        Intent alarmIntent = new Intent(action);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Elapsed-realtime alarms don't wake the device; the first one fires after about 10
        // seconds, then roughly every 10 seconds as batching allows.
        alarmManager.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + TimeUnit.SECONDS.toMillis(10),
                TimeUnit.SECONDS.toMillis(10),
                PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));


        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WidgetApp.updateWidgets(BgService.this);
                // Reposts itself, so the 5-second refresh continues until onDestroy.
                uiHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(5));

            }
        }, TimeUnit.SECONDS.toMillis(5));
    }

    @Override
    public void onDestroy() {
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @NonNull
    private String getAction() {
        return getPackageName() + ".bg.alarm";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent whose action is the package name plus ".restart" makes the service throw,
        // ending the process; any other start is redelivered if the process is killed.
        if ((getPackageName() + ".restart").equals(intent.getAction())) {
            throw new RuntimeException("restart in service");
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("asdfasdfsf", "onTaskRemoved");

        String action = getAction();
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // It uses the same action and request code 0 as the repeating alarm, so this one-shot RTC
        // wakeup alarm replaces that one.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5),
                PendingIntent.getBroadcast(this, 0, new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT));
        super.onTaskRemoved(rootIntent);
    }
}
