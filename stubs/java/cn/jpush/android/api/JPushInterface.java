/*
 * Stand-in for the JPush client SDK (a push service; its client is not served by the registry).
 * It connects to no push server and logs what the game hands it under the tag "JPush"; the
 * broadcast names are the ones its receivers listen for.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;
import java.util.TreeSet;

public class JPushInterface {

    static final String TAG = "JPush";

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    public static void init(Context context) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        Log.d(TAG, "setAliasAndTags " + alias + " " + new TreeSet<String>(tags));
    }
}
