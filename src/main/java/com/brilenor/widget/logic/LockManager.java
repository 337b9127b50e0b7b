package com.brilenor.widget.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brilenor.widget.db.SettingsHelper;
import com.brilenor.widget.ui.LockActivity;

/**
 * Singleton that shows the lock screen each time the screen turns off, while the lock setting is
 * enabled.
 */
public class LockManager {

    private static LockManager instance;
    private BroadcastReceiver screenOffReceiver;

    public static synchronized LockManager get() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    /**
     * Registers the screen-off receiver on the application context. Later calls do nothing, so
     * only one receiver is ever registered.
     */
    public synchronized void setupListener(Context context) {
        if (screenOffReceiver != null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The setting is read on every screen off, so turning it off takes effect at once.
                if (SettingsHelper.get(context).widgetLockEnabled()) {
                    // Started from a receiver, not an activity, so it needs a new task. SINGLE_TOP
                    // hands a lock screen already on top the intent through onNewIntent.
                    LockActivity.start(context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            }
        };
        app.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
}
