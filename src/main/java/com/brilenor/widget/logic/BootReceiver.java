/*
 * A broadcast receiver whose onReceive does nothing, so every intent it receives is ignored.
 */
package com.brilenor.widget.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver

{

    @Override

    public void onReceive(Context context, Intent intent) {
    }

}
