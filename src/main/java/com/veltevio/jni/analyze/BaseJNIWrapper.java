/*
 * Holds the static context and the channel gate shared by the analytics wrappers.
 */
package com.veltevio.jni.analyze;

import android.content.Context;

import com.veltevio.utils.UtilsHelper;

public class BaseJNIWrapper {

	protected static Context mContext = null;

	public static void initFromJava(final Context context) {
		mContext = context;
	}

	public static boolean checkContext() {
		return mContext != null;
	}

	/**
	 * False only when the channel ID equals "990001". Every gated call in the subclasses is then
	 * skipped.
	 */
	protected static boolean shouldLaunch() {
		return !UtilsHelper.getChannelID().equals("990001");
	}
}
