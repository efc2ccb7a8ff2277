/*
 * Stand-in for the Appark analytics SDK (not served by any registry): it sends nothing and logs
 * what the game hands it under the tag "Appark".
 */
package org.cocos2dx;

import android.util.Log;

public class PBInstance {

    static final String TAG = "Appark";

    public static void initialized(PBAppInfo appInfo) {
        Log.d(TAG, "initialized " + appInfo);
    }

    public static void AppSessionStart() {
        Log.d(TAG, "AppSessionStart");
    }

    public static void AppSessionEnd() {
        Log.d(TAG, "AppSessionEnd");
    }

    public static void setIsLogEnabled(boolean isLog) {
        Log.d(TAG, "setIsLogEnabled " + isLog);
    }

    public static void setIsDataStatEnabled(boolean isDataEnabled) {
        Log.d(TAG, "setIsDataStatEnabled " + isDataEnabled);
    }

    /** No version server sets a URL here. */
    public static String getCheckVersionUrl() {
        return "";
    }

    public static void preparePay(PBPaymentInfo paymentInfo) {
        Log.d(TAG, "preparePay " + paymentInfo);
    }

    public static void confirmPay(PBPaymentInfo paymentInfo, String orderID) {
        Log.d(TAG, "confirmPay " + paymentInfo + " orderID=" + orderID);
    }
}
