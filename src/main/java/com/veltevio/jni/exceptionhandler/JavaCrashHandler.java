/*
 * Puts one shared handler in front of the default uncaught-exception handler. init remembers the
 * previous default and replaces it; each uncaught exception is then logged and passed on to that
 * previous handler.
 */
package com.veltevio.jni.exceptionhandler;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception's trace, then hands it on to the handler it replaced.
 */
public class JavaCrashHandler implements Thread.UncaughtExceptionHandler {

    private static JavaCrashHandler sInstance = null;

    private Thread.UncaughtExceptionHandler mDefaultHandler = null;

    public static JavaCrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new JavaCrashHandler();
        }
        return sInstance;
    }

    public void init(Context context) {
        // The check stops a second init from storing this handler as its own predecessor, which
        // would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("cocos2d-x debug", "[java] uncaught exception in " + thread.getName() + "\n" + Log.getStackTraceString(ex));
        // With no previous handler, the exception is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
