/*
 * Stand-in for the Appark analytics SDK's application info (the SDK is not served by any registry).
 */
package org.cocos2dx;

import android.app.Activity;

public class PBAppInfo {

    private final String mAppID;
    private final String mChannelID;

    public PBAppInfo(Activity activity, String appID, String channelID) {
        mAppID = appID;
        mChannelID = channelID;
    }

    @Override
    public String toString() {
        return "appID=" + mAppID + " channelID=" + mChannelID;
    }
}
