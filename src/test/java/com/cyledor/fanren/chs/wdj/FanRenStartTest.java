/*
 * Checks that a launch runs the game's real startup. The channel SDK object must exist, the device
 * model, id and brand must reach the game, the shared handler must be set, and an old resource
 * folder on external storage must be removed.
 */
package com.cyledor.fanren.chs.wdj;

import static com.veltevio.GameTestSupport.gameReceived;
import static com.veltevio.GameTestSupport.startGame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.veltevio.BaseActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FanRenStartTest {

    @Test
    public void launchReachesRealInit() throws Exception {
        // Seeds an old resource folder holding one file, so that its removal can be seen.
        File oldResources = new File(Environment.getExternalStorageDirectory(), "FanrenRes");
        new File(oldResources, "ui").mkdirs();
        new File(oldResources, "ui/old.png").createNewFile();

        FanRen activity = startGame();

        assertNotNull(FRApplication.getWandouGamesApi());
        assertTrue(gameReceived("nativeSetDeviceModel(" + Build.MANUFACTURER + "#" + Build.MODEL + ")"));
        // The id is read back from the AUC preferences, so the test doesn't need to know how it
        // was made.
        String uid = activity.getSharedPreferences("AUC", Context.MODE_PRIVATE).getString("device_ID", null);
        assertTrue(gameReceived("nativeSetDeviceID(" + uid + ")"));
        assertTrue(gameReceived("nativeSetBrand(" + Build.BRAND + "#" + Build.VERSION.RELEASE + ")"));
        assertNotNull(BaseActivity.sHandler);
        // The folder may disappear only after startGame returns, so this polls for up to five
        // seconds: 50 checks, 100 ms apart.
        for (int i = 0; i < 50 && oldResources.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(oldResources.exists());
    }
}
