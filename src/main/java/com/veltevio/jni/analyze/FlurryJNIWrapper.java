/*
 * Wraps FlurryAgent behind the shared channel gate. Starting a session also records the channel
 * ID, which logEvent attaches to every event.
 */
package com.veltevio.jni.analyze;

import android.util.Log;

import com.veltevio.utils.UtilsHelper;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryJNIWrapper extends BaseJNIWrapper {

	static final String TAG = "FlurryJNIWrapper";

	/**
	 * Stays empty until initialized succeeds, and logEvent refuses to send anything while it is
	 * empty.
	 */
	private static String sChannelID = "";

	protected static boolean initialized(final String APIKey) {
		boolean result = false;
		if (shouldLaunch()) {
			if (checkContext()) {
				FlurryAgent.onStartSession(mContext, APIKey);
				result = true;
				sChannelID = UtilsHelper.getChannelID();
			} else {
				Log.e(TAG, "invaild context in FlurryJNIWrapper::initialized");
			}
		}
		return result;
	}

	/**
	 * Starting a session is simply initialization, and its result is ignored.
	 */
	public static void AppSessionStart(final String APIKey) {
		if (shouldLaunch()) {
			initialized(APIKey);
		}
	}

	/**
	 * Uses the context stored earlier through initFromJava.
	 */
	public static void AppSessionEnd() {
		if (shouldLaunch()) {
			FlurryAgent.onEndSession(mContext);
		}
	}

	/**
	 * Each event carries a single "ChannelID" parameter.
	 */
	public static void logEvent(final String event) {
		if (shouldLaunch()) {
			if (!sChannelID.equals("")) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("ChannelID", sChannelID);
				FlurryAgent.logEvent(event, params);
			} else {
				Log.e(TAG, "FlurryAgent log failed! Set channel id first!!");
			}
		}
	}
}
