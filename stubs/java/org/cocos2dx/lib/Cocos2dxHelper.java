/*
 * Stand-in for the cocos2d-x engine's helper: the external storage paths, the resource folder name,
 * the push delegate and process termination that the game's Java side calls.
 */
package org.cocos2dx.lib;

import android.os.Environment;
import android.os.Process;

import java.io.File;

public class Cocos2dxHelper {

    private static String sResourceDirname = "";
    private static Cocos2dxPushInterface sPushDelegate = null;

    public static void setResourceDirname(String dirname) {
        sResourceDirname = dirname;
    }

    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** The game's folder on external storage, ending in "/"; made when missing. */
    public static String getAbsolutePathOnExternalStorage() {
        File dir = new File(getSDPath(), sResourceDirname);
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    public static void setPushDelegate(Cocos2dxPushInterface delegate) {
        sPushDelegate = delegate;
    }

    public static void terminateProcess() {
        Process.killProcess(Process.myPid());
    }
}
