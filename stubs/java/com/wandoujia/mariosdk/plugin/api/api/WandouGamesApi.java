/*
 * Stand-in for the channel's sign-in and payment SDK (not rebuilt here): it signs in and charges
 * nobody, and logs its calls under the tag "WandouGamesApi".
 */
package com.wandoujia.mariosdk.plugin.api.api;

import android.content.Context;
import android.util.Log;

public class WandouGamesApi {

    static final String TAG = "WandouGamesApi";

    private WandouGamesApi(String appKey) {
        Log.d(TAG, "created for " + appKey);
    }

    public static void initPlugin(Context context, String appKey, String secretKey) {
        Log.d(TAG, "initPlugin " + appKey);
    }

    public void setLogEnabled(boolean enabled) {
        Log.d(TAG, "setLogEnabled " + enabled);
    }

    public static class Builder {

        private final String mAppKey;

        public Builder(Context context, String appKey, String secretKey) {
            mAppKey = appKey;
        }

        public WandouGamesApi create() {
            return new WandouGamesApi(mAppKey);
        }
    }
}
