/*
 * Delivers time changes to listeners. Each register call adds a receiver for the minute tick,
 * clock changes, time zone changes and the app's own "<package>.time.update" broadcast sent by
 * notifyTimeUpdated. Each receiver posts its listener call to the main looper, once at
 * registration and once per broadcast. unregister releases the listeners and removes the
 * receivers; destroy drops the context, so no register or notify may follow it.
 */
package com.brilenor.widget.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TimeUpdater {

    private List<TimeReceiver> timeReceivers = new ArrayList<>();
    private Context context;

    public TimeUpdater(Context context) {
        // The application context ties the receivers to the process rather than to an Activity.
        this.context = context.getApplicationContext();
    }

    public void notifyTimeUpdated() {
        // This package-prefixed action is the one the filter in register matches.
        context.sendBroadcast(new Intent(context.getPackageName() + ".time.update"));
    }

    public void register(TimeListener timeListener){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(context.getPackageName() + ".time.update");

        TimeReceiver timeReceiver = new TimeReceiver(timeListener);
        timeReceivers.add(timeReceiver);

        context.registerReceiver(timeReceiver, filter);
    }

    public void unregister()
    {
        // Any failure is swallowed; it stops the loop before clear, so the remaining receivers
        // stay in the list.
        try
        {
            for (TimeReceiver timeReceiver : timeReceivers) {
                timeReceiver.release();
                context.unregisterReceiver(timeReceiver);
            }
            timeReceivers.clear();
        }
        catch (Throwable t){}
    }

    public void destroy() {
        context = null;
    }

    public interface TimeListener {
        void timeUpdated();
    }

    private static class TimeReceiver extends BroadcastReceiver
    {
        /**
         * Listener calls run on the main thread, whatever thread delivers the broadcast.
         */
        Handler uiHandler = new Handler(Looper.getMainLooper());

        private TimeListener timeListener;

        public TimeReceiver(TimeListener timeListener) {
            this.timeListener = timeListener;
            sendUpdate();
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            sendUpdate();
        }

        private void sendUpdate() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is null after release, so a post queued before release does
                    // nothing.
                    if (timeListener != null) {
                        timeListener.timeUpdated();
                    }
                }
            });
        }

        public void release() {
            timeListener = null;
        }
    }
}
