/*
 * Drives local notifications from PushNotificationCenter calls to scheduled alarms and shown
 * notifications, using Robolectric shadows of AlarmManager, NotificationManager and
 * ActivityManager. The center does its work by starting AlarmService or NotificationService, so
 * after each call the test runs the next started service by hand with runStartedService; skipping
 * that leaves nothing scheduled. The first test adds a delayed, a daily and a two-day weekly
 * reminder, fires the daily alarm, checks the notification, then removes everything. The second
 * checks that stopping the game in the background calls the native push and that resuming starts a
 * stop-notification service.
 */
package com.veltevio.jni.notification;

import static com.veltevio.GameTestSupport.gameReceived;
import static com.veltevio.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyledor.fanren.chs.wdj.FanRen;
import com.veltevio.R;
import com.veltevio.jni.notification.NotificationConfig.IntervalTriggerType;
import com.veltevio.jni.notification.NotificationConfig.NotificationActionType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the next service the app started, as Android runs it for that intent. */
    private Intent runStartedService() {
        // Pops the next queued started-service intent; if none was started this returns null and
        // the next line throws.
        Intent intent = shadowOf(app).getNextStartedService();
        if (AlarmService.class.getName().equals(intent.getComponent().getClassName())) {
            // Only AlarmService is named; every other started intent is run as
            // NotificationService. startCommand(0, 1) passes flags 0 and start id 1.
            Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
        } else {
            Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        }
        return intent;
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void remindersAreScheduledShownAndStopped() throws Exception {
        startGame();
        // Clears alarms and stored reminders before scheduling; its service must run so the
        // clearing actually happens.
        PushNotificationCenter.removeAllNotificationForLua();
        runStartedService();

        long before = System.currentTimeMillis();
        // The quiet interval starts two hours from now and lasts 1 hour, so the reminder 60
        // seconds out falls outside it and keeps its time.
        String quietStart = new SimpleDateFormat(TimeUtil.TIME_FORMAT).format(new Date(before + 2 * 3600000L));
        PushNotificationCenter.setInvalidNotificationTimeInterval(quietStart, 1);
        PushNotificationCenter.addLocalNotificationSinceTime(60, "soon");
        // before and after bracket the clock read inside addLocalNotificationSinceTime, giving the
        // bounds checked for its trigger.
        long after = System.currentTimeMillis();
        // An empty weekday list gives a daily repeat; "1,3" below gives one weekly alarm per
        // listed weekday.
        PushNotificationCenter.addLocalNotificationAtNextTime("12:00:00", "daily", "");
        PushNotificationCenter.addLocalNotificationAtNextTime("20:30:00", "weekly", "1,3");
        PushNotificationCenter.active();
        runStartedService();

        List<ScheduledAlarm> alarms = new ArrayList<ScheduledAlarm>(alarms());
        // Sorting by interval puts the only daily alarm first; the other three all repeat every 7
        // days, including the delayed one.
        Collections.sort(alarms, (a, b) -> Long.compare(a.interval, b.interval));
        // Four alarms: daily, weekday 1, weekday 3 and the delayed reminder.
        assertEquals(4, alarms.size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(0).interval);
        assertEquals(TimeUtil.time2milliSecond("12:00:00", IntervalTriggerType.kIntervalDay), alarms.get(0).triggerAtTime);
        List<Long> weekly = new ArrayList<Long>();
        for (ScheduledAlarm alarm : alarms.subList(1, 4)) {
            assertEquals(AlarmManager.RTC, alarm.type);
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
            weekly.add(alarm.triggerAtTime);
        }
        // remove(Object) with a boxed Long drops the matching trigger, so after both removals the
        // one left is the delayed reminder's.
        assertTrue(weekly.remove(TimeUtil.weekDayToMilliSecond("20:30:00", "1")));
        assertTrue(weekly.remove(TimeUtil.weekDayToMilliSecond("20:30:00", "3")));
        assertTrue(weekly.get(0) >= before + 60000 && weekly.get(0) <= after + 60000);

        // Firing the daily alarm's PendingIntent starts the service that shows the notification,
        // which runStartedService then runs.
        alarms.get(0).operation.send();
        assertEquals("daily", runStartedService().getStringExtra(NotificationConfig.NOTIFICATION_CONTENT));
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notificationManager).getAllNotifications().get(0);
        // Title is the app's game_name string, text is the content passed in, and tapping opens
        // FanRen.
        assertEquals(app.getString(R.string.game_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("daily", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(FanRen.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Removing everything must cancel alarms, clear shown notifications and empty the stored
        // info list.
        PushNotificationCenter.removeAllNotificationForLua();
        runStartedService();
        assertTrue(alarms().isEmpty());
        assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
        assertEquals(0, NotificationInfoUtil.shareNotificationInfoUtil(app).getNotificationInfoList().size());
    }

    @Test
    public void backgroundPushesAndForegroundStops() {
        ActivityController<FanRen> game = Robolectric.buildActivity(FanRen.class).setup();
        // The process list reports this package at background importance, so stopping the game is
        // seen as going to the background.
        RunningAppProcessInfo background = new RunningAppProcessInfo(app.getPackageName(), 1, null);
        background.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));

        game.pause().stop();
        assertTrue(gameReceived("nativePushNotification()"));
        game.restart().resume();
        // -1 is the default if the intent has no action extra, so a missing extra fails the
        // comparison.
        assertEquals(NotificationActionType.kStopNotification.ordinal(),
                shadowOf(app).getNextStartedService().getIntExtra(NotificationConfig.NOTIFICATION_ACTION, -1));
    }
}
