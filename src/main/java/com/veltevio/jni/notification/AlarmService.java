/*
 * Turns the notification records saved in NotificationInfoUtil into system alarms, or removes
 * them. PushNotificationCenter starts this service with an action extra. For each stored record,
 * onStartCommand either schedules a repeating alarm whose PendingIntent starts
 * NotificationService, or cancels that alarm along with any notification already shown. The static
 * alarmManager is fetched inside the loop before either helper runs, and both helpers rely on it.
 * After the loop, a push sets the shared notify flag to true, which makes PushNotificationCenter
 * skip new records. A stop wipes the stored records and reopens recording.
 */
package com.veltevio.jni.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.veltevio.jni.usersystem.UserSystemBase;

import java.util.ArrayList;

public class AlarmService extends Service implements NotificationConfig {
	protected static AlarmManager alarmManager = null;
	private Context this_context = null;
	private NotificationInfoUtil notificationInfoUtil = null;

	@Override
	public void onCreate() {
		UserSystemBase.LogD("alarmservice  oncreate");
		this_context = this;
		this.notificationInfoUtil = NotificationInfoUtil.shareNotificationInfoUtil(this_context);
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String alertBody = "";
		int notificationId = -1;
		long triggerTime = 0;
		boolean notifyEveryday = false;
		int notificationAction = -1;
		ArrayList<NotificationEntity> notificationInfoList = null;

		// The system may restart the service with a null intent. In that case the call is only
		// logged, and nothing is scheduled or changed.
		if (intent == null) {
			UserSystemBase.LogD("now the alarmservice onstartcommand intent is  null ");
		} else {
			UserSystemBase.LogD("now the alarmservice onstartcommand intent is not   null ");
			notificationInfoList = this.notificationInfoUtil.getNotificationInfoList();
			for (NotificationEntity notificationEntity : notificationInfoList) {
				alertBody = notificationEntity.getAlertBody();
				notificationId = notificationEntity.getNotificationId();
				triggerTime = notificationEntity.getTriggerTime();
				notifyEveryday = notificationEntity.isNotifyEveryday();
				notificationAction = intent.getIntExtra(NOTIFICATION_ACTION, -1);
				this.alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				if (notificationAction == NotificationActionType.kPushNotification.ordinal()) {
					pushNotification(notificationId, alertBody, triggerTime, notifyEveryday);
				} else if (notificationAction == NotificationActionType.kStopNotification.ordinal()) {
					stopNotification(notificationId, alertBody, triggerTime, notifyEveryday);
				} else {
					UserSystemBase.LogD("notificationAction not define ");
				}
			}
			// These flag changes run even when the stored list is empty. For a stop, the records
			// are cleared first and the flag is reset after, because clear() removes every key and
			// getNotifyFlag would otherwise fall back to true.
			if (intent.getIntExtra(NOTIFICATION_ACTION, -1) == NotificationActionType.kStopNotification.ordinal()) {
				cleanStoreNotificationInfo();
			} else if (intent.getIntExtra(NOTIFICATION_ACTION, -1) == NotificationActionType.kPushNotification
					.ordinal()) {
				this.notificationInfoUtil.setNotifyFlag(true);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void pushNotification(int notificationId, String alertBody, long triggerTime, boolean notifyEveryday) {
		// The target component and the request code notificationId identify the alarm.
		// stopNotification rebuilds the same pair so that its PendingIntent matches this one, and
		// FLAG_UPDATE_CURRENT replaces the extras of an existing match.
		Intent toNotifyIntent = new Intent(AlarmService.this, NotificationService.class);
		toNotifyIntent.putExtra(NOTIFICATION_CONTENT, alertBody);
		toNotifyIntent.putExtra(NOTIFICATION_ID, notificationId);
		toNotifyIntent.putExtra(DELAY_TIME, triggerTime);
		PendingIntent pendingIntent = PendingIntent.getService(AlarmService.this, notificationId, toNotifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC uses wall-clock time. Daily records repeat every 24 hours, and every other record
		// repeats every 7 days; this includes the one-off delay records from
		// addLocalNotificationSinceTime.
		if (notifyEveryday) {
			this.alarmManager.setRepeating(AlarmManager.RTC, triggerTime,
					AlarmManager.INTERVAL_DAY, pendingIntent);
		} else {
			this.alarmManager.setRepeating(AlarmManager.RTC, triggerTime,
					AlarmManager.INTERVAL_DAY * 7, pendingIntent);
		}
	}

	private void stopNotification(int notificationId, String alertBody, long triggerTime, boolean notifyEveryday) {
		Intent toNotifyIntent = new Intent(AlarmService.this, NotificationService.class);
		toNotifyIntent.putExtra(NOTIFICATION_CONTENT, alertBody);
		toNotifyIntent.putExtra(NOTIFICATION_ID, notificationId);
		toNotifyIntent.putExtra(DELAY_TIME, triggerTime);
		PendingIntent cancelNotificationpendingIntent = PendingIntent.getService(AlarmService.this, notificationId,
				toNotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		this.alarmManager.cancel(cancelNotificationpendingIntent);

		NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Cancels the same tag and id that FRNotification posts with, so a notification already on
		// screen goes away too.
		mNotificationManager.cancel(NOTIFICATION_TAG, notificationId);
	}

	private void cleanStoreNotificationInfo() {
		this.notificationInfoUtil.cleanNotificationInfo();
		// Resetting the counter makes the next added record get id 0, which matches the first
		// index that getNotificationInfoList reads.
		PushNotificationCenter.notificationId = -1;
		this.notificationInfoUtil.setNotifyFlag(false);
	}
}
