/*
 * Handles test broadcasts that post or cancel grouped notifications and move the TimeProvider
 * clock. A static id counter shared by every receiver instance in the process drives the add and
 * cancel pairs. An add posts under the current id and then increments it. Any other unmatched
 * action decrements the counter first and then cancels that id. Example: two adds post 1000 and
 * 1001 and leave id at 1002; a cancel removes 1001 and leaves id at 1001.
 */
package com.brilenor.widget.nots;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.brilenor.widget.MainActivity;
import com.brilenor.widget.R;
import com.brilenor.widget.logic.TimeProvider;

public class TestReceiver extends BroadcastReceiver {

	private static int id = 1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final String action = intent.getAction();
		final String channelId = "some_channel_id";

		// From O on, a notification posted to a channel id that has not been created is not shown,
		// so the channel is created before any add is handled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence channelName = "Some Channel";
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 });

			mNotifyMgr.createNotificationChannel(notificationChannel);
		}

		if ("com.test.notification.add".equals(action)) {
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setTicker("Notification " + id);
			builder.setContentTitle("Notification title " + id);
			builder.setSmallIcon(R.mipmap.ic_launcher);
			builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
			builder.setAutoCancel(true);
			// Every test notification shares this group and none is built as a summary, so they
			// reach the listener as group children.
			builder.setGroup("bbgroup");
			builder.setChannelId(channelId);

			// Builds the notification and issues it.
			mNotifyMgr.notify(id, builder.build());
			id++;
		} else if ("com.test.time.change".equals(action)) {
			// Without extras the default is one minute and zero hours.
			int minutes = intent.getIntExtra("minutes", 1);
			int hours = intent.getIntExtra("hours", 0);
			TimeProvider.get().updateTime(hours, minutes);
		} else if ("com.test.time.set".equals(action)) {
			int minutes = intent.getIntExtra("minutes", 1);
			int hours = intent.getIntExtra("hours", 0);
			TimeProvider.get().setTime(hours, minutes);
		} else {
			// Also reached for a null or unknown action. Decrementing first undoes the increment
			// done after the last add, so the most recent notification is cancelled first.
			id--;
			mNotifyMgr.cancel(id);
		}

	}
}
