/*
 * Process-wide clock and charging state that can be overridden by hand. getTime returns the system
 * time until setTime or updateTime switches to a manual time, which then stays fixed until changed
 * again. Manual time changes send the TimeUpdater broadcast so listeners refetch. Charging changes
 * notify the single ChargingUpdateListener.
 */
package com.brilenor.widget.logic;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeProvider {

    private static TimeProvider timeProvider;
    private long currentTime;
    private boolean timeManual;
    private boolean isCharging;
    private boolean manualChargingState;
    private boolean chargingManual;
    private ChargingUpdateListener chargingUpdateListener;
    private TimeUpdater timeUpdater;

    public void toggleCharge() {
        setCharge(!isCharging(), true);
    }

    public static interface ChargingUpdateListener {
        void onUpdate();
    }


    /**
     * Sets today's date at the given local hour and minute, with seconds at zero. Example:
     * setTime(14, 30) gives today at 14:30:00.
     */
    public void setTime(int hour, int minute) {
        timeManual = true;
        Date d = new Date();
        currentTime = new Date(d.getYear(), d.getMonth(), d.getDate(), hour, minute).getTime();
        if (timeUpdater != null) {
            timeUpdater.notifyTimeUpdated();
        }
    }

    public void setChargingUpdateListener(ChargingUpdateListener listener) {
        this.chargingUpdateListener = listener;
    }

    public boolean isCharging() {
        return chargingManual ? manualChargingState : isCharging;
    }


    public static synchronized TimeProvider get() {
        if (timeProvider == null) {
            timeProvider = new TimeProvider();
        }
        return timeProvider;
    }

    /**
     * In manual mode the clock does not advance by itself. Otherwise currentTime follows the
     * system time on each call, so a later updateTime adds to the latest real time.
     */
    public long getTime() {
        if (timeManual) {
            return currentTime;
        } else {
            currentTime = System.currentTimeMillis();
        }
        return System.currentTimeMillis();
    }

    /**
     * Both amounts are added to currentTime. Example: updateTime(1, -30) moves the manual time 30
     * minutes ahead.
     */
    public void updateTime(int hoursInc, int minutesInc) {
        timeManual = true;
        currentTime += TimeUnit.HOURS.toMillis(hoursInc) + TimeUnit.MINUTES.toMillis(minutesInc);
        if (timeUpdater != null) {
            timeUpdater.notifyTimeUpdated();
        }
    }

    public void setTimeUpdater(TimeUpdater timeUpdater) {
        this.timeUpdater = timeUpdater;
    }

    /**
     * changed compares with the stored state, not the manual one, and the listener runs only when
     * the stored state flips. A later call with manual false makes isCharging report the stored
     * state again.
     */
    public void setCharge(boolean charge, boolean manual) {
        boolean changed = this.isCharging != charge;
        this.isCharging = charge;
        this.chargingManual = manual;
        if (manual)
            manualChargingState = charge;
        if (changed && chargingUpdateListener != null)
            chargingUpdateListener.onUpdate();
    }
}
