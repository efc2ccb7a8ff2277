/*
 * Loads a native library, preferring an updated copy from the "update/" folder on external
 * storage. The copy goes into the data files directory and is made readable with chmod. It is then
 * tried with System.load, followed by two reflective Runtime.nativeLoad signatures. Any failure
 * falls back to the bundled library through System.loadLibrary. The static initializer logs device
 * details when the class first loads.
 */
package com.veltevio.jni.loader;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxHelper;

public class NativeLoader {

    public static final String TAG = "FRLoader java";

    static {
        debugDumpInfo();
    }

    /**
     * Null or empty counts as success; otherwise the result must contain none of the six words,
     * because && binds tighter than ||. For example, "dlopen failed" contains "fail" and returns
     * false.
     */
    protected static boolean checkResult(final String res) {
        return res == null || res.isEmpty()
                || res.indexOf("error") == -1 && res.indexOf("Error") == -1
                && res.indexOf("fail") == -1 && res.indexOf("Fail") == -1
                && res.indexOf("cannot") == -1 && res.indexOf("Cannot") == -1;
    }

    public static void load(Context context, String libname) {

        boolean succ = false;

        try {
            // A name such as "game" becomes "libgame.so".
            String linuxLibname = String.format("lib%s.so", libname); // Linux standard libname
            String libpath = LoaderUtils.getDataFilesDir(context);
            String sourcePath = Cocos2dxHelper.getAbsolutePathOnExternalStorage() + "update/" + linuxLibname;
            String destPath = libpath + linuxLibname;
            succ = LoaderUtils.copyFile(sourcePath, destPath, true);

            if (succ) {
                // change file access permission
                String chmodCmd = "chmod -R 755 " + libpath;
                // The recursive chmod covers the whole data directory, and only an exit code of 0
                // lets loading continue.
                Process process = Runtime.getRuntime().exec(chmodCmd);
                succ = process.waitFor() == 0;

                if (!succ) {
                	Log.e(TAG, "exec \"" + chmodCmd + "\" failed!");
                } else {
                    // try load via System.load
                    succ = systemLoad(libpath, linuxLibname);

                    if (!succ) {
                        // try load via java.lang.Runtime.nativeLoad
                        succ = nativeLoad(context, libpath, linuxLibname);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            succ = false;
        }

        // fall back to the bundled library
        if (!succ) {
            // This path is also reached when any exception was thrown above. loadLibrary resolves
            // the short name against the app's bundled libraries.
            Log.e(TAG, "load default " + libname + " library!");
            System.loadLibrary(libname);
        }
    }

    protected static boolean systemLoad(String libpath, String linuxLibname) {
        boolean succ = true;
        try {
            System.load(libpath + linuxLibname);

            Log.e(TAG, "System.load " + libpath + linuxLibname + " success!");
        }
        catch (Exception | UnsatisfiedLinkError e) {
            succ = false;
            e.printStackTrace();
            Log.e(TAG, "System.load " + libpath + linuxLibname +" failed!");
        }
        return succ;
    }

    protected static boolean nativeLoad(Context context, String libpath, String linuxLibname) {

        boolean succ = true;
        // Both nativeLoad variants are passed the context's class loader.
        ClassLoader loader = context.getClassLoader();

        // select one of that methods to load.
        try {

            Class<Runtime> runtimeClass = Runtime.class;
            Method nativeLoadMethod = runtimeClass.getDeclaredMethod("nativeLoad", String.class, ClassLoader.class);
            nativeLoadMethod.setAccessible(true);

            Log.e(TAG, "nativeLoad1 " + libpath + linuxLibname);

            // invoke the native Runtime.nativeLoad(String, ClassLoader) method directly here.
            String res = (String)nativeLoadMethod.invoke(runtimeClass, libpath + linuxLibname, loader);

            Log.e(TAG, "nativeLoad(String, ClassLoader) method return: " + res);

            // If the two-argument method is missing, the catch leaves succ true, so the
            // three-argument call's result alone decides.
            succ &= checkResult(res);

            if (succ) {
                return true;
            }

        } catch (Exception e) {
            Log.e(TAG, "Could not find Runtime.nativeLoad(String, ClassLoader)! try next.");
        }

        try {

            Class<Runtime> runtimeClass = Runtime.class;
            Method nativeLoadMethod = runtimeClass.getDeclaredMethod("nativeLoad", String.class, ClassLoader.class, String.class);
            nativeLoadMethod.setAccessible(true);

            Log.e(TAG, "nativeLoad2 " + libpath + linuxLibname);

            // invoke the native Runtime.nativeLoad(String, ClassLoader, String) method directly here.
            String res = (String)nativeLoadMethod.invoke(runtimeClass, libpath + linuxLibname, loader, libpath);

            Log.e(TAG, "nativeLoad(String, ClassLoader, String) method return: " + res);

            succ &= checkResult(res);

        } catch (Exception e) {
            Log.e(TAG, "Could not find Runtime.nativeLoad(String, ClassLoader, String)! return.");
            succ = false;

        }

        return succ;
    }

    /**
     * Builds the OS, API level, device, model and product details into one multi-line log entry.
     */
    private static final void debugDumpInfo() {
        String osInfo = "  OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")\n";
        String apiInfo = "  API Level: " + Build.VERSION.SDK_INT + "\n";
        String deviceInfo = "  Device: " + Build.DEVICE + "\n";
        String modelInfo = "  Model: " + Build.MODEL + "\n";
        String productInfo = "  Product: " + Build.PRODUCT;

        Log.e(TAG, "Device Info: \n" + osInfo + apiInfo + deviceInfo + modelInfo + productInfo);
    }

};
