/*
 * Handles a broadcast by asking WidgetApp to update the widgets, then logs that it arrived.
 */
package com.brilenor.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WidgetApp.updateWidgets(context);
        Log.d("asdfasdfsf", "RECEIVE");
    }
}
