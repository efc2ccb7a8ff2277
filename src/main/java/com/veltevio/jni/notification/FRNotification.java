/*
 * Posts a status-bar notification that opens the app's activity class when tapped; the class is
 * found by name as the package name plus ".FanRen". One instance and one application context are
 * shared across the process. Notifications are posted under NOTIFICATION_TAG with the caller's id,
 * the same pair AlarmService cancels.
 */
package com.veltevio.jni.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class FRNotification implements NotificationConfig {
	private static FRNotification sInstance = null;
	private static Context sContext = null;

	public static FRNotification shareNotification(Context context) {
		// The application context is kept only from the first call. Later contexts are ignored.
		if (sInstance == null) {
			sInstance = new FRNotification();
			sContext = context.getApplicationContext();
		}

		return sInstance;
	}

	@SuppressWarnings("rawtypes")
	public void showNotification(String title, String content, String ticker, int notification_id) {
		String packageName = sContext.getPackageName() + ".FanRen";
		Class result = null;
		try {
			result = Class.forName(packageName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		NotificationManager notificationManager = (NotificationManager) sContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification mNotification = new Notification();
		Intent mIntent = new Intent(sContext, result);
		// NEW_TASK is needed because the activity is started from an application context rather
		// than from an activity. SINGLE_TOP reuses the activity if it is already on top.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		// 设置通知显示的图标
		mNotification.icon = sContext.getApplicationInfo().icon;

		// 状态栏显示
		mNotification.tickerText = ticker;

		mNotification.defaults = Notification.DEFAULT_SOUND; // 添加声音提示
		// Auto-cancel removes the notification once the user taps it.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;

		// 设置PendingIntent
		PendingIntent mContentIntent = PendingIntent.getActivity(sContext, 0, mIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// With request code 0, every notification shares one content PendingIntent. The intent
		// carries no extras, so updating it changes nothing.
		mNotification.setLatestEventInfo(sContext, title, content, mContentIntent);
		notificationManager.notify(NOTIFICATION_TAG, notification_id, mNotification);
	}
}
