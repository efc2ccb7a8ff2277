/*
 * Checks UtilsHelper's device and environment queries against Robolectric shadows: uid fallback,
 * SIM operator mapping, network type codes, MD5 and channel ID padding, directory creation and
 * removal, and the storage and emulator dialogs. Each test starts the game first; several helpers
 * called here are static and take no context argument.
 */
package com.veltevio.utils;

import static com.veltevio.GameTestSupport.idleMainLooper;
import static com.veltevio.GameTestSupport.setChannelID;
import static com.veltevio.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.cyledor.fanren.chs.wdj.FanRen;
import com.veltevio.R;
import com.veltevio.utils.UtilsHelper.SIMOperator;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilsHelperTest {

    @Test
    public void uidFallsBackFromTelephonyToSerialToAKeptRandomId() {
        FanRen game = startGame();
        TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // The device id comes back lowercased.
        shadowOf(telephony).setDeviceId("A1000012345678");
        assertEquals("a1000012345678", new UtilsHelper(game).getUid());

        // An all-zero device id is passed over, so the uid falls back to the build serial.
        shadowOf(telephony).setDeviceId("000000000000000");
        String serial = Build.SERIAL;
        // Build.SERIAL is a static final field, so it is set by reflection and restored in finally
        // for the next step.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SN42X");
        try {
            assertEquals("sn42x", new UtilsHelper(game).getUid());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
        }

        // Robolectric's default serial "unknown" is also passed over, leading to the random id.
        assertEquals("unknown", Build.SERIAL);
        String randomId = new UtilsHelper(game).getUid();
        // The random id is "emulator" plus 32 characters from 0-9 and a-t.
        assertTrue(randomId, randomId.matches("emulator[0-9a-t]{32}"));
        // A fresh helper returns the same random id, so it is kept rather than made anew each
        // time.
        assertEquals(randomId, new UtilsHelper(game).getUid());
    }

    @Test
    public void simOperatorCodes() {
        FanRen game = startGame();
        // One helper serves all cases, so the operator must be read on each call, not when the
        // helper is built.
        UtilsHelper helper = new UtilsHelper(game);
        Object[][] cases = { { "", SIMOperator.kSIMOperatorNoSim }, { "46001", SIMOperator.kSIMOperatorUnicom },
                { "46007", SIMOperator.kSIMOperatorCMCC }, { "46003", SIMOperator.kSIMOperatorChinaNet },
                { "31026", SIMOperator.kSIMOperatorUndefined } };
        for (Object[] c : cases) {
            shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator((String) c[0]);
            // The operator code is the failure message, naming the failing case.
            assertEquals((String) c[0], c[1], helper.getSIMOperator(game));
        }
    }

    @Test
    public void networkTypes() {
        FanRen game = startGame();
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each row is connectivity type, mobile subtype, expected code; with no active network the
        // code is 0.
        int[][] cases = { { ConnectivityManager.TYPE_WIFI, 0, 1 },
                { ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, 2 },
                { ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, 3 } };
        for (int[] c : cases) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, c[0], c[1], true, NetworkInfo.State.CONNECTED));
            assertEquals(c[2], UtilsHelper.getNetworkType());
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, UtilsHelper.getNetworkType());
    }

    @Test
    public void md5AndPaddedChannelID() {
        FanRen game = startGame();
        // The MD5 of "abc", in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new UtilsHelper(game).getMd5String("abc"));
        setChannelID(game, 42);
        // The channel ID 42 is left-padded with zeros to six digits.
        assertEquals("000042", UtilsHelper.getChannelID());
    }

    @Test
    public void createAndRemoveDirectory() throws Exception {
        FanRen game = startGame();
        File root = new File(game.getCacheDir(), "tree");
        assertTrue(UtilsHelper.createDirectory(root + "/a/b"));
        // Creating a folder that already exists still returns true.
        assertTrue(UtilsHelper.createDirectory(root + "/a/b"));
        new File(root, "a/b/c.txt").createNewFile();
        // Fails because c.txt is a file, so nothing can be made under it.
        assertFalse(UtilsHelper.createDirectory(root + "/a/b/c.txt/d"));
        // Removal is recursive: the root goes even though it holds a folder tree with a file.
        assertTrue(UtilsHelper.removeDirectory(root.getPath()));
        assertFalse(root.exists());
    }

    @Test
    public void storageAndEmulatorDialogs() {
        FanRen game = startGame();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse(UtilsHelper.checkSDCard());
        // The dialogs are posted to the main looper, so it is idled before reading the latest
        // dialog.
        idleMainLooper();
        assertEquals(game.getString(R.string.no_storage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Passing true shows the dialog with the given message without any detection.
        UtilsHelper.checkEmulator(true, "Please play on a phone");
        idleMainLooper();
        assertEquals("Please play on a phone", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // With false, a running process named com.bluestacks.home is what makes the emulator
        // dialog appear.
        RunningAppProcessInfo bluestacks = new RunningAppProcessInfo("com.bluestacks.home", 2, null);
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(bluestacks));
        UtilsHelper.checkEmulator(false, "Emulator found");
        idleMainLooper();
        assertEquals("Emulator found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
