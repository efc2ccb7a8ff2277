/*
 * Checks push handling. An alert broadcast that arrives before the activity exists is kept and
 * shown in a dialog once the game starts, and confirming the dialog clears the stored alert.
 * Comma-separated tags and an alias must reach the push library.
 */
package com.veltevio;

import static com.veltevio.GameTestSupport.idleMainLooper;
import static com.veltevio.GameTestSupport.logged;
import static com.veltevio.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.veltevio.jni.notification.JPushManager;
import com.veltevio.jni.notification.NotificationInfoUtil;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JPushAlertTest {

    @Test
    public void receivedAlertIsShownOnColdStartAndClearedOnConfirm() {
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast goes to the application before any activity starts, like a push arriving
        // while the game isn't running.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_ALERT, "Double rewards tonight"));
        idleMainLooper();
        // a cold process: no handler yet
        BaseActivity.sHandler = null;

        // The start itself must show the saved alert, since no handler existed when the alert
        // arrived.
        startGame();
        assertTrue(logged("JPush", "init " + app.getPackageName()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Double rewards tonight",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Confirming must clear the stored alert, which then reads as the empty string.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertEquals("", NotificationInfoUtil.shareNotificationInfoUtil(app).getJPushAlert());
    }

    @Test
    public void tagsAndAliasReachJPush() {
        startGame();
        JPushManager.setTagAndAlias("vip,server1", "player7");
        // The tags are logged as [server1, vip], not in the order they were passed.
        assertTrue(logged("JPush", "setAliasAndTags player7 [server1, vip]"));
    }
}
