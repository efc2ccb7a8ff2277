package com.veltevio.jni.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Stores the alert of a received JPush notification; BaseActivity shows it on resume.
 */
public class JPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			NotificationInfoUtil.shareNotificationInfoUtil(context)
					.setJPushAlert(intent.getStringExtra(JPushInterface.EXTRA_ALERT));
		}
	}
}
