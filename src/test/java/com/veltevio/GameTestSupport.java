package com.veltevio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.cyledor.fanren.chs.wdj.FanRen;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as the start example does, and reads what reached the log.
 */
public final class GameTestSupport {

    private GameTestSupport() {
    }

    /** FanRen launched with external storage mounted, run on until realInit. */
    public static FanRen startGame() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() runs the activity through create, start and resume.
        FanRen activity = Robolectric.buildActivity(FanRen.class).setup().get();
        // Runs what start-up posted, including NATIVE_LOADER_FINISH and so realInit.
        idleMainLooper();
        return activity;
    }

    /** The channelID meta-data that the manifest gives the application. */
    public static void setChannelID(Context context, int channelID) {
        // Changes the package info Robolectric hands out. Code that reads channelID before this
        // call doesn't see the new value.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putInt("channelID", channelID);
    }

    public static void idleMainLooper() {
        // Runs what is queued on the main looper. Tests that wait for other threads call this in a
        // loop with sleeps.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // The whole message must match exactly; a prefix doesn't count.
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the game library stand-in was handed this call. */
    public static boolean gameReceived(String call) {
        return logged("game", call);
    }
}
