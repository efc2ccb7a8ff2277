/*
 * Stand-in for the Flurry analytics SDK (not served by the registry): it sends nothing and logs
 * what the game hands it under the tag "Flurry".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    static final String TAG = "Flurry";

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "onStartSession " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession");
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.d(TAG, "logEvent " + event + " " + params);
    }
}
