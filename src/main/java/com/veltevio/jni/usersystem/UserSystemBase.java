/*
 * Gives the user-system classes one shared debug log tag.
 */
package com.veltevio.jni.usersystem;

import android.util.Log;

public class UserSystemBase {

    static final String TAG = "UserSystem";

    public static void LogD(String msg) {
        Log.d(TAG, msg);
    }
}
