package com.veltevio.jni.notification;

import android.content.Context;

/**
 * Every method here has an empty body.
 */
public class JPushManager {

	public static void initJPush() {
	}

	public static void setJPushContext(Context pContext) {
	}

	public static void setTagAndAlias(String tags, String alias) {
	}
}
