/*
 * Listens to the system notification stream and hands posted and removed notifications, plus the
 * whole active set when the listener connects, to the NLManager singleton. All of that hand-off
 * runs on one background HandlerThread created in onCreate, so it happens in the order the system
 * delivered the callbacks. The remaining callbacks only log. When the service is created it checks
 * whether a running entry for this component lives in the current process, and if not it toggles
 * the component off and on.
 */
package com.brilenor.widget.nots;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.UserHandle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.List;

public class NotificationCollectorListener extends NotificationListenerService {
	public static final String TAG = NotificationCollectorListener.class.getSimpleName();
	/**
	 * Created in onCreate and quit in onDestroy, so every callback that posts to it relies on
	 * onCreate having run first; one looper serialises all manager updates.
	 */
	Handler bgHandler;

	@Override public void onNotificationPosted(final StatusBarNotification sbn) {
		super.onNotificationPosted(sbn);

		// getActiveNotifications is called inside run, so the active list reflects the moment the
		// task executes on the background thread, not the moment the callback arrived. An
		// exception from the manager ends only this task and never reaches the looper, so later
		// tasks still run.
		bgHandler.post(new Runnable() {
			@Override public void run() {
				Log.d(TAG, "onNotificationPosted " + sbn.toString());
				try {
					NLManager.get(NotificationCollectorListener.this).posted(sbn, getActiveNotifications());
				} catch (Exception e) {}
			}
		});
	}

	/**
	 * The base implementation of this overload delegates to the one-argument form, so the super
	 * call is what reaches the forwarding override above; this override only adds a log line.
	 */
	@Override public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
		super.onNotificationPosted(sbn, rankingMap);
		Log.d(TAG, "onNotificationPosted " + sbn.toString());
	}

	@Override public void onNotificationRemoved(final StatusBarNotification sbn) {
		super.onNotificationRemoved(sbn);
		bgHandler.post(new Runnable() {
			@Override public void run() {
				Log.d(TAG, "onNotificationRemoved");
				try {
					// The manager first gets the remaining active notifications, and is then told
					// about the removal only when shouldFilter returns false for the removed
					// notification.
					NLManager.get(NotificationCollectorListener.this).updateNotification(getActiveNotifications());
					if (!NLManager.get(NotificationCollectorListener.this).shouldFilter(sbn)) {
						NLManager.get(NotificationCollectorListener.this).removed(sbn);
					}
				} catch (Exception e) {}
			}
		});
	}

	/**
	 * As with posting, the super call passes down to the one-argument removal override that does
	 * the forwarding.
	 */
	@Override public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {
		super.onNotificationRemoved(sbn, rankingMap);
		Log.d(TAG, "onNotificationRemoved");
	}

	/**
	 * The base three-argument form passes on to the two-argument form, which then reaches the
	 * one-argument override.
	 */
	@Override public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap, int reason) {
		super.onNotificationRemoved(sbn, rankingMap, reason);
		Log.d(TAG, "onNotificationRemoved");
	}

	@Override public void onListenerConnected() {
		super.onListenerConnected();

		bgHandler.post(new Runnable() {
			@Override public void run() {
				try {
					// The listener is registered with the manager before the first full update
					// with every active notification.
					NLManager.get(NotificationCollectorListener.this).setNotificationListener(NotificationCollectorListener.this);
					NLManager.get(NotificationCollectorListener.this).update(getActiveNotifications());
				} catch (Exception e) {}
			}
		});

		Log.d(TAG, "onListenerConnected");
	}

	@Override public void onListenerDisconnected() {
		super.onListenerDisconnected();
		Log.d(TAG, "onListenerDisconnected");
	}

	@Override public void onNotificationRankingUpdate(RankingMap rankingMap) {
		super.onNotificationRankingUpdate(rankingMap);
		Log.d(TAG, "onNotificationRankingUpdate");
	}

	@Override public void onNotificationChannelModified(String pkg, UserHandle user, NotificationChannel channel, int modificationType) {
		super.onNotificationChannelModified(pkg, user, channel, modificationType);
		Log.d(TAG, "onNotificationChannelModified");
	}

	@Override public void onCreate() {
		super.onCreate();
		// Runs before bgHandler exists and does not use it; the toggle it may trigger goes through
		// PackageManager only.
		ensureCollectorRunning();

		final HandlerThread notsThread = new HandlerThread("nots-listener");
		notsThread.start();
		bgHandler = new Handler(notsThread.getLooper());
	}

	@Override public void onDestroy() {
		bgHandler.getLooper().quitSafely();
		super.onDestroy();
	}

	/**
	 * Scans the running services, with Integer.MAX_VALUE as the cap so no limit applies, for
	 * entries of this component. An entry counts only when its pid equals this process's pid, so
	 * an entry owned by another process still leads to a toggle. A null list returns early without
	 * toggling.
	 */
	private void ensureCollectorRunning() {
		ComponentName collectorComponent = new ComponentName(this, NotificationCollectorListener.class);
		Log.v(TAG, "ensureCollectorRunning collectorComponent: " + collectorComponent);
		boolean collectorRunning = false;
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
		if (runningServices == null) {
			Log.w(TAG, "ensureCollectorRunning() runningServices is NULL");
			return;
		}
		for (ActivityManager.RunningServiceInfo service : runningServices) {
			if (service.service.equals(collectorComponent)) {
				// A clientLabel of 0 means there is no label resource to look up, so "0" is logged
				// instead of calling getString.
				Log.w(TAG, "ensureCollectorRunning service - pid: " + service.pid + ", currentPID: " + android.os.Process.myPid() + ", clientPackage: "
				    + service.clientPackage + ", clientCount: " + service.clientCount + ", clientLabel: "
				    + ((service.clientLabel == 0) ? "0" : ("(" + getResources().getString(service.clientLabel) + ")")));
				if (service.pid == android.os.Process.myPid()) {
					collectorRunning = true;
				}
			}
		}
		if (collectorRunning) {
			Log.d(TAG, "ensureCollectorRunning: collector is running");
			return;
		}

		Log.d(TAG, "ensureCollectorRunning: collector not running, reviving...");
		toggleNotificationListenerService(this);
	}

	/**
	 * Disabling and then re-enabling the component changes its enabled state twice without killing
	 * the app, which makes the system see the listener component change. Disable must come before
	 * enable, or the component would end up disabled.
	 */
	public static void toggleNotificationListenerService(Context context) {
		Log.d(TAG, "toggleNotificationListenerService() called");

		ComponentName thisComponent = new ComponentName(context, NotificationCollectorListener.class);

		PackageManager pm = context.getPackageManager();

		pm.setComponentEnabledSetting(thisComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

		pm.setComponentEnabledSetting(thisComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onNotificationChannelGroupModified(String pkg, UserHandle user, NotificationChannelGroup group, int modificationType) {
		super.onNotificationChannelGroupModified(pkg, user, group, modificationType);
		Log.d(TAG, "onNotificationChannelGroupModified");

	}


	@Override
	public RankingMap getCurrentRanking() {
		// Returns the base ranking unchanged.
		return super.getCurrentRanking();
	}
}
