/*
 * Receives native crash callbacks. It stores a context, reports the process ID, and logs when
 * handlers are set up or removed. The install and remove methods only write a log line.
 */
package com.veltevio.jni.exceptionhandler;

import android.content.Context;
import android.util.Log;

public class NativeCrashHandler {

    static Context sContext;

    public static void initFromJava(final Context context) {
        sContext = context;
    }

    public static int getPID() {
        return android.os.Process.myPid();
    }

    public static void initExceptionHandler() {
        Log.e("cocos2d-x debug", "[java] initSignalHandler");
    }

    public static void removeExceptionHandler() {
        Log.e("cocos2d-x debug", "[java] removeExceptionHandler");
    }

    /**
     * Prints the current thread's Java stack so the Java call path shows in the log ahead of the
     * native trace.
     */
    static public void onNativeCrashed(int signal) {
        Log.e("cocos2d-x debug", "[java] onNativeCrashed on signal " + signal);
        new RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();
    }

};
