/*
 * Persists notification records and flags in one private SharedPreferences file behind a
 * process-wide instance. Each record is four entries keyed by prefix plus id. A separate count
 * tells getNotificationInfoList to read ids 0 to count minus 1, so ids must run contiguously from
 * 0, as PushNotificationCenter's counter produces them. The TO_NOTIFY flag and the JPush alert
 * live in the same file, so cleanNotificationInfo removes them too.
 */
package com.veltevio.jni.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class NotificationInfoUtil implements NotificationConfig {
	private static NotificationInfoUtil sInstance = null;
	private static Context mContext = null;
	private static SharedPreferences notificationInfoSharedPreferences = null;

	/**
	 * Only the first call's context is kept and used to open the preferences; later contexts are
	 * ignored.
	 */
	public static NotificationInfoUtil shareNotificationInfoUtil(Context context) {
		if (sInstance == null) {
			sInstance = new NotificationInfoUtil();
			mContext = context;
			notificationInfoSharedPreferences = mContext.getSharedPreferences(NOTIFICATION_INFO_PREFERENCES,
					Context.MODE_PRIVATE);
		}
		return sInstance;
	}

	public void setNotificationInfo(int notificationId, String alertBody, long triggerTime, boolean notifyEveryday) {
		// Each of the four writes commits on its own and synchronously, so one record takes four
		// separate disk writes.
		this.notificationInfoSharedPreferences.edit()
				.putString(NOTIFICATION_INFO_ALERTBODY_ + notificationId, alertBody).commit();
		this.notificationInfoSharedPreferences.edit().putInt(NOTIFICATION_INFO_ID_ + notificationId, notificationId)
				.commit();
		this.notificationInfoSharedPreferences.edit().putLong(NOTIFICATION_INFO_TRIGGERTIME_ + notificationId, triggerTime)
				.commit();
		this.notificationInfoSharedPreferences.edit()
				.putBoolean(NOTIFICATION_INFO_NOTIFYEVERYDAY_ + notificationId, notifyEveryday).commit();
	}

	public void setJPushAlert(String jPushAlert) {
		this.notificationInfoSharedPreferences.edit().putString(JPUSH_ALERT, jPushAlert).commit();
	}

	public void setNotificationInfoSum(int notificationSum) {
		this.notificationInfoSharedPreferences.edit().putInt(NOTIFICATION_INFO_SUM, notificationSum).commit();
	}

	public int getNotificationInfoSum() {
		return this.notificationInfoSharedPreferences.getInt(NOTIFICATION_INFO_SUM, 0);
	}

	public void setNotifyFlag(boolean flag) {
		this.notificationInfoSharedPreferences.edit().putBoolean(TO_NOTIFY, flag).commit();
	}

	public boolean getNotifyFlag() {
		// With no stored value the flag reads as true, so on first run or after a clear, callers
		// see it as set until setNotifyFlag(false) runs.
		return notificationInfoSharedPreferences.getBoolean(TO_NOTIFY, true);
	}

	public String getJPushAlert() {
		return notificationInfoSharedPreferences.getString(JPUSH_ALERT, "");
	}

	public void cleanNotificationInfo() {
		this.notificationInfoSharedPreferences.edit().clear().commit();
	}

	/**
	 * Missing keys give "", -1, 0 and false, so an id that was never stored comes back as an empty
	 * record rather than an error.
	 */
	private NotificationEntity getNotificationEntity(int i) {

		NotificationEntity notificationEntity = new NotificationEntity();
		String alertBody = this.notificationInfoSharedPreferences.getString(NOTIFICATION_INFO_ALERTBODY_ + i, "");
		int notification_Id = this.notificationInfoSharedPreferences.getInt(NOTIFICATION_INFO_ID_ + i, -1);
		long triggerTime = this.notificationInfoSharedPreferences.getLong(NOTIFICATION_INFO_TRIGGERTIME_ + i, 0);
		boolean notifyEveryday = this.notificationInfoSharedPreferences.getBoolean(NOTIFICATION_INFO_NOTIFYEVERYDAY_ + i,
				false);

		notificationEntity.setAlertBody(alertBody);
		notificationEntity.setNotificationId(notification_Id);
		notificationEntity.setTriggerTime(triggerTime);
		notificationEntity.setNotifyEveryday(notifyEveryday);
		return notificationEntity;
	}

	public ArrayList<NotificationEntity> getNotificationInfoList() {
		int infoSum = this.getNotificationInfoSum();
		NotificationEntity notificationEntity = null;
		ArrayList<NotificationEntity> list = new ArrayList<NotificationEntity>();
		// Example: a stored count of 3 yields entities for ids 0, 1 and 2 in that order, and a
		// count of 0 yields an empty list.
		for (int i = 0; i < infoSum; i++) {
			notificationEntity = getNotificationEntity(i);
			list.add(notificationEntity);
		}
		return list;
	}
}
