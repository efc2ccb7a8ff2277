/*
 * Forwards app sessions, logging switches, the version-check URL and payment events to the
 * PBInstance SDK. Every call is skipped when the shared channel gate in BaseJNIWrapper says not to
 * launch. Initialization needs the context set beforehand through initFromJava.
 */
package com.veltevio.jni.analyze;

import android.app.Activity;
import android.util.Log;

import com.veltevio.utils.UtilsHelper;

import org.cocos2dx.PBAppInfo;
import org.cocos2dx.PBInstance;
import org.cocos2dx.PBPaymentInfo;

public class ApparkJNIWrapper extends BaseJNIWrapper {

	static final String TAG = "ApparkJNIWrapper";

	/**
	 * Returns true only when the channel is allowed and a context is set. The context is cast to
	 * Activity, so it must be an Activity.
	 */
	protected static boolean initialized(final String appID) {
		boolean result = false;
		if (shouldLaunch()) {
			if (checkContext()) {
				PBAppInfo appInfo = new PBAppInfo((Activity) mContext, appID, UtilsHelper.getChannelID());
		        PBInstance.initialized(appInfo);
		        result = true;
			} else {
				Log.e(TAG, "invaild context in ApparkJNIWrapper::initialized");
			}
		}
        return result;
	}

	/**
	 * The SDK is re-initialized at every session start, and the session starts only if that
	 * initialization succeeded.
	 */
	public static void AppSessionStart(final String appID) {
		if (shouldLaunch() && initialized(appID)) {
			PBInstance.AppSessionStart();
		}
	}

	public static void AppSessionEnd() {
		if (shouldLaunch()) {
			PBInstance.AppSessionEnd();
		}
	}

	public static void setIsLogEnabled(final boolean isLog) {
		if (shouldLaunch()) {
			PBInstance.setIsLogEnabled(isLog);
		}
	}

	public static void setIsDataStatEnabled(final boolean isDataEnabled) {
		if (shouldLaunch()) {
			PBInstance.setIsDataStatEnabled(isDataEnabled);
		}
	}

	/**
	 * Callers get an empty string when the channel is excluded.
	 */
	public static String getCheckVersionUrl() {
		if (shouldLaunch()) {
			return PBInstance.getCheckVersionUrl();
		} else {
			return "";
		}

	}

	public static void preparePay(final String purchaseWay, final String productID, final float price, final int coin) {
		if (shouldLaunch()) {
			PBInstance.preparePay(new PBPaymentInfo(purchaseWay, productID, price, coin));
		}
	}

	/**
	 * Builds the same payment info as preparePay from the four values and adds the order ID.
	 */
	public static void confirmPay(final String purchaseWay, final String productID, final float price, final int coin,
			final String orderID) {
		if (shouldLaunch()) {
			PBInstance.confirmPay(new PBPaymentInfo(purchaseWay, productID, price, coin), orderID);
		}
	}

};
