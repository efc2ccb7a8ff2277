/*
 * Plain holder for one stored notification record, filled by NotificationInfoUtil and read by
 * AlarmService when it schedules or cancels alarms.
 */
package com.veltevio.jni.notification;

public class NotificationEntity {
	private String alertBody;
	private int notificationId;
	/**
	 * Epoch milliseconds of the first alarm.
	 */
	private long triggerTime;
	/**
	 * True selects a daily repeat in AlarmService, false a weekly one.
	 */
	private boolean notifyEveryday;

	public NotificationEntity() {
		super();
	}

	public String getAlertBody() {
		return alertBody;
	}

	public void setAlertBody(String alertBody) {
		this.alertBody = alertBody;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public long getTriggerTime() {
		return triggerTime;
	}

	public void setTriggerTime(long triggerTime) {
		this.triggerTime = triggerTime;
	}

	public boolean isNotifyEveryday() {
		return notifyEveryday;
	}

	public void setNotifyEveryday(boolean notifyEveryday) {
		this.notifyEveryday = notifyEveryday;
	}
}
