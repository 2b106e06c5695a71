/*
 * Turns an alarm intent into a reminder. It reads the title and message extras and saves them with
 * the current time through NotificationDao. It then posts a status-bar notification whose tap
 * opens the notification list. The saved row's id is reused as the notification id and the
 * PendingIntent request code, so each reminder is tracked separately.
 */
package com.evlafen.movie.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.system.NotificationListActivity;
import com.evlafen.movie.dao.notification.NotificationDao;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 观影提醒: fired by AlarmUtil two hours before a purchased show. Stores the reminder as an unread
 * notification and posts it in the status bar under its stored innerId, the id that
 * NotificationListActivity cancels when the row is opened.
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "evlafen_alarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("NOTIFICATION_TITLE");
		String message = intent.getStringExtra("NOTIFICATION_MESSAGE");
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		int innerId;
		try {
			// If saving fails nothing is posted, since there is no id to post under.
			innerId = new NotificationDao(context).saveNotification(title, time, message);
		} catch (Exception e) {
			return;
		}

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels are required from Android 8 on. Creating a channel that already exists
			// keeps its user-set options, so doing it on every alarm is harmless.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "观影提醒",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// 点击打开通知列表
		Intent list = new Intent(context, NotificationListActivity.class);
		// Needed because the activity is started from a receiver's context, outside any task.
		list.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_IMMUTABLE is mandatory for PendingIntents from Android 12 on. FLAG_UPDATE_CURRENT
		// refreshes an existing intent that has the same request code.
		PendingIntent contentIntent = PendingIntent.getActivity(context, innerId, list,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.notification)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// The music extra, false when absent, adds the default sound.
		if (intent.getBooleanExtra("music", false)) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		manager.notify(innerId, builder.build());
	}
}
