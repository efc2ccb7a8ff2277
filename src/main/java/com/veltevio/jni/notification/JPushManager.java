package com.veltevio.jni.notification;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts JPush and hands it the player's alias and tags.
 */
public class JPushManager {

	private static Context sContext = null;

	public static void initJPush() {
		JPushInterface.init(sContext);
	}

	public static void setJPushContext(Context pContext) {
		sContext = pContext;
	}

	/**
	 * tags is a comma-separated list, for example "vip,server1".
	 */
	public static void setTagAndAlias(String tags, String alias) {
		Set<String> tagSet = new HashSet<String>(Arrays.asList(tags.split(",")));
		JPushInterface.setAliasAndTags(sContext, alias, tagSet);
	}
}
