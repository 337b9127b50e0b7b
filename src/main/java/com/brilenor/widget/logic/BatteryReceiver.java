package com.brilenor.widget.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Receives ACTION_BATTERY_CHANGED and passes the plugged state to TimeProvider. Any power source
 * (AC, USB, wireless) counts as charging. The call is not manual, so a manual charging override
 * ends with the next battery broadcast.
 */
public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        TimeProvider.get().setCharge(plugged, false);
    }
}
