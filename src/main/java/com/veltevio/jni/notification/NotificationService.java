/*
 * Started by the alarms that AlarmService schedules. It shows one notification with the stored
 * text and id, using the game name as title and ticker, then stops itself.
 */
package com.veltevio.jni.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.veltevio.R;
import com.veltevio.utils.LanguageHelper;

public class NotificationService extends Service implements NotificationConfig {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String contentString = intent.getStringExtra(NOTIFICATION_CONTENT);
			int notification_id = intent.getIntExtra(NOTIFICATION_ID, -1);
			FRNotification frNotification = FRNotification.shareNotification(this);

			frNotification.showNotification(LanguageHelper.getString(R.string.game_name), contentString,
					LanguageHelper.getString(R.string.game_name), notification_id);
		}
		// stopSelf(startId) stops the service only if no later start request has arrived. It also
		// runs for a null intent, which shows nothing.
		stopSelf(startId);
		return super.onStartCommand(intent, flags, startId);
	}
}
