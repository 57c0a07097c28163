package com.braneren.bloodpressure.alerts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.alerts.notifcations.AlertScheduler;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.main.MainActivityCore;
import com.braneren.bloodpressure.main.entries.EntryTypeAdapter;

/**
 * Receives the alarms that AlertScheduler sets and posts a notification. Tapping it opens the main
 * screen with a new entry of the alert's type. The alarms of the following week are set again.
 */
public class AlertBroadcastReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "alerts";

	@Override
	public void onReceive(Context context, Intent intent) {
		int activityType = intent.getIntExtra("activitytype", -1);
		String title = context.getString(R.string.alert_notif_title);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else
			builder = new Notification.Builder(context);

		builder.setSmallIcon(R.drawable.notification_icon)
			.setContentTitle(title)
			.setContentText(EntryTypeAdapter.getResourceForId(activityType, context))
			.setContentIntent(getEntryIntent(context, activityType))
			.setAutoCancel(true);
		notificationManager.notify(intent.getStringExtra("id"), 0, builder.build());

		// The receiver may run before any screen has opened the database.
		Database.openDatabase(context);
		AlertScheduler.rescheduleAllAlerts(context);
	}

	private PendingIntent getEntryIntent(Context context, int activityType) {
		Intent entryIntent = new Intent(context, MainActivityCore.getTargetClass());
		entryIntent.putExtra("activitytype", activityType);
		entryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// One request code per type, so that each type's notification keeps its own extra.
		return PendingIntent.getActivity(context, activityType, entryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
