/*
 * Reports this process's memory figures in KB from ActivityManager. initFromJava must store a
 * Context first, and each call queries the system anew.
 */
package com.veltevio.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

/**
 * This process's memory use in KB.
 */
public class MemoryInfoHelper {

    private static Context sContext = null;

    public static void initFromJava(final Context context) {
        sContext = context;
    }

    private static Debug.MemoryInfo getMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
        // The query takes an array of pids and answers in the same order, so element 0 is this
        // process.
        return activityManager.getProcessMemoryInfo(new int[] { Process.myPid() })[0];
    }

    public static int getPssMemory() {
        return getMemoryInfo().getTotalPss();
    }

    /** Unique set size: the pages that only this process holds. */
    public static int getUssMemory() {
        Debug.MemoryInfo memoryInfo = getMemoryInfo();
        // Private dirty plus private clean pages, both in KB; for example, 30000 + 2000 gives
        // 32000.
        return memoryInfo.getTotalPrivateDirty() + memoryInfo.getTotalPrivateClean();
    }
}
