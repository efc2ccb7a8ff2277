/*
 * Shared keys and enums for the notification package. Preference keys ending in an underscore get
 * the record's id appended. The action, content, id and delay keys name Intent extras passed
 * between PushNotificationCenter, AlarmService and NotificationService.
 */
package com.veltevio.jni.notification;

import android.content.Intent;

public interface NotificationConfig {
	String FR_NOTIFICATION_PUSH = "fanren.notification.push";
	String FR_NOTIFICATION_STOP = "fanren.notification.stop";
	String NOTIFICATION_TAG = "fr_notification";
	String NOTIFICATION_INFO_PREFERENCES = "notification_info_preferences";
	String NOTIFICATION_INFO_ALERTBODY_ = "notification_info_alberbody_";
	String NOTIFICATION_INFO_ID_ = "notification_info_id_";
	String TO_NOTIFY = "to_notify";
	String NOTIFICATION_INFO_SUM = "notification_info_sum";
	String NOTIFICATION_ACTION = "notification_action";
	String NOTIFICATION_CONTENT = "notification_content";
	String NOTIFICATION_ID = "notification_id";
	String DELAY_TIME = "delay_time";
	String NOTIFICATION_INFO_LIST = "notification_info_list";
	String SYSTEM_BROADCAST_ACTION = Intent.ACTION_BOOT_COMPLETED;
	String NOTIFICATION_INFO_TRIGGERTIME_ = "trigger_time_";
	String NOTIFICATION_INFO_NOTIFYEVERYDAY_ = "notification_info_notifyeveryday_";
	String JPUSH_ALERT = "jpush_albert";

	/**
	 * Sent as its ordinal in the NOTIFICATION_ACTION int extra, so the order of these constants is
	 * the value both sides compare.
	 */
	public enum NotificationActionType {
		kPushNotification, kStopNotification
	}

	/**
	 * Chooses whether TimeUtil rolls a past time forward by one day or by seven.
	 */
	public enum IntervalTriggerType {
		kIntervalDay, kIntervalWeek
	}
}
