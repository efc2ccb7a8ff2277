/*
 * Collects local notifications requested by the game as stored records, then hands them to
 * AlarmService. Each add call increments the static notificationId and saves a record under it.
 * active() stores the id plus one as the record count and starts AlarmService with the push
 * action. Once AlarmService sets the notify flag, the add, active and quiet-interval calls are
 * skipped until a stop clears the records, resets the id to -1 and clears the flag.
 */
package com.veltevio.jni.notification;

import android.content.Context;
import android.content.Intent;

import com.veltevio.BaseActivity;
import com.veltevio.jni.usersystem.UserSystemBase;

import org.cocos2dx.lib.Cocos2dxPushInterface;

public class PushNotificationCenter implements NotificationConfig, Cocos2dxPushInterface {
	private static PushNotificationCenter sInstance = null;
	private static int invalidLength;
	private static String invalidStartTime;
	protected static long triggerMilliSecond = 0;
	protected static int notificationId = -1;
	/**
	 * Both statics are set when the class loads, so BaseActivity's static context must exist
	 * before this class is first used.
	 */
	private static Context sContext = BaseActivity.getStaticContext();
	private static NotificationInfoUtil notificationInfoUtil = NotificationInfoUtil.shareNotificationInfoUtil(sContext);

	public static PushNotificationCenter getInstance() {
		if (sInstance == null) {
			sInstance = new PushNotificationCenter();
		}
		return sInstance;
	}

	public static void addLocalNotificationSinceTime(int seconds_later, String alertBody) {
		boolean notifyEveryday = false;
		if (!notificationInfoUtil.getNotifyFlag()) {

			// The long literal keeps the product from overflowing int for large delays. Example:
			// 3600 seconds gives now plus one hour; if that lands inside the quiet interval, it is
			// moved to the interval's end.
			long triggerSourceTime = System.currentTimeMillis() + seconds_later * 1000L;
			triggerMilliSecond = TimeUtil.getPlantTriggerTime(triggerSourceTime, invalidStartTime, invalidLength);
			notificationId++;
			notificationInfoUtil.setNotificationInfo(notificationId, alertBody, triggerMilliSecond, notifyEveryday);
		}
	}

	public static void addLocalNotificationAtNextTime(String strHour, String alertBody, String weekDays) {
		boolean notifyEveryday = false;
		// A null or empty list means one daily record. Otherwise each comma-separated weekday,
		// numbered 0 for Sunday to 6 for Saturday, gets its own weekly record; for example, "1,3"
		// adds two records under the next two ids.
		if (weekDays == null || weekDays.equals("")) {
			notifyEveryday = true;
		}

		if (!notificationInfoUtil.getNotifyFlag()) {
			if (notifyEveryday) {
				notificationId++;
				triggerMilliSecond = TimeUtil.time2milliSecond(strHour, IntervalTriggerType.kIntervalDay);
				notificationInfoUtil.setNotificationInfo(notificationId, alertBody, triggerMilliSecond, notifyEveryday);
			} else {
				String[] days = weekDays.split(",");
				for (String strDay : days) {
					notificationId++;
					triggerMilliSecond = TimeUtil.weekDayToMilliSecond(strHour, strDay);
					notificationInfoUtil.setNotificationInfo(notificationId, alertBody, triggerMilliSecond,
							notifyEveryday);
				}
			}
		}
	}

	/**
	 * Only addLocalNotificationSinceTime reads these fields, at the time it adds a record.
	 */
	public static void setInvalidNotificationTimeInterval(String hourOfDay, int length) {
		if (!notificationInfoUtil.getNotifyFlag()) {
			invalidStartTime = hourOfDay;
			invalidLength = length;
		}
	}

	public static void removeAllNotificationForLua() {
		toStopNotification(sContext);
	}

	public static void active() {
		if (!notificationInfoUtil.getNotifyFlag()) {
			UserSystemBase.LogD("==active==");
			// Example: after three add calls the id is 2, so the stored count is 3.
			int notificationSum = notificationId + 1;
			notificationInfoUtil.setNotificationInfoSum(notificationSum);
			toPushNotification(sContext);
		}
	}

	public static native void nativePushNotification();

	@Override
	public void switchToBackstage() {
		nativePushNotification();
	}

	public static void toPushNotification(Context context) {
		if (!notificationInfoUtil.getNotifyFlag()) {
			Intent intent = new Intent(context, AlarmService.class);
			intent.putExtra(NOTIFICATION_ACTION, NotificationActionType.kPushNotification.ordinal());
			context.startService(intent);
		}
	}

	/**
	 * Unlike toPushNotification, the stop is sent regardless of the flag.
	 */
	public static void toStopNotification(Context context) {
		Intent intent = new Intent(context, AlarmService.class);
		intent.putExtra(NOTIFICATION_ACTION, NotificationActionType.kStopNotification.ordinal());
		context.startService(intent);
	}
}
