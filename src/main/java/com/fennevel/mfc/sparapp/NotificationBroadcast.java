/*
 * Posts one of two reminders each time the broadcast arrives, chosen by today's day of the month.
 * Before the 15th it opens OverviewSparMonths about the previous month, and from the 15th on it
 * opens AnalysePosten about this month's largest expense. In each branch one random number serves
 * as both the PendingIntent request code and the notification id.
 */
package com.fennevel.mfc.sparapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennevel.mfc.geldmanager.R;
import com.fennevel.utils.UiUtil;

import java.util.Calendar;
import java.util.Random;

public class NotificationBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent paramIntent) {
		NotificationManager mnotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Days 1 to 14 take this branch, and day 15 onward takes the other.
		if (day < 15) {

			Intent intent = new Intent(context, OverviewSparMonths.class);
			intent.putExtra("fromnot", true);

			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(R.drawable.ic_launcher,
					context.getText(R.string.notification_accounting),
					System.currentTimeMillis());

			Random rand = new Random();
			int notificationID = rand.nextInt();
			// The intent carries 192 here and 193 in the other branch.
			intent.putExtra("n_id", 192);

			// Different request codes keep the PendingIntents of separate notifications apart, so
			// FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.defaults = Notification.DEFAULT_LIGHTS;
			// Auto cancel removes the notification once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// previous month, wrapping from January to December
			int previousMonth = (calendar.get(Calendar.MONTH) + 11) % 12;

			// Months are zero based, so in January (0 + 11) % 12 gives 11 and the text names
			// December.
			notification.setLatestEventInfo(context, context.getString(R.string.notification_1)
					+ UiUtil.getMonthName(previousMonth, context), context.getString(R.string.notification_2) + 
					UiUtil.getMonthName(previousMonth, context) + context.getString(R.string.notification_3),
					pendingIntent);

			mNotificationManager.notify(notificationID, notification);
		} else {

			Intent intent = new Intent(context, AnalysePosten.class);
			intent.putExtra("fromnot", true);

			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(R.drawable.ic_launcher,
					context.getString(R.string.notification_expense_1), System.currentTimeMillis());

			Random rand = new Random();
			int notificationID = rand.nextInt();
			intent.putExtra("n_id", 193);

			PendingIntent pendingIntent = PendingIntent.getActivity(
					context, notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Only this branch sets only-alert-once.
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

			notification.setLatestEventInfo(context, context.getString(R.string.notification_expense_1),
					"Finde heraus, was dein größter Ausgabeposten in diesem Monat war.", pendingIntent);

			mNotificationManager.notify(notificationID, notification);
		}

	}
}
