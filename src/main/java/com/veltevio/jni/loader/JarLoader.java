/*
 * Copies a jar from the "update/" folder on external storage into the app's data files directory.
 * If the copy succeeds, it swaps the class loader held in the application's package info for a
 * DexClassLoader over that copy. Any exception is printed, and the loader is changed only if every
 * step before the replace succeeds.
 */
package com.veltevio.jni.loader;

import android.app.Application;
import android.content.Context;

import dalvik.system.DexClassLoader;

import org.cocos2dx.lib.Cocos2dxHelper;

public class JarLoader {

    /**
     * Stays null until load reads the field, and then holds the loader that was replaced.
     */
    private static ClassLoader originalLoader = null;

    public static ClassLoader getOriginalLoader()
    {
        return originalLoader;
    }

    public static void load(Application application, String jarname) {

        try {

            String jarpath = LoaderUtils.getDataFilesDir(application.getApplicationContext());
            String sourcePath = Cocos2dxHelper.getAbsolutePathOnExternalStorage() + "update/" + jarname;
            String destPath = jarpath + jarname;
            // The class-loader swap is attempted only when the copy reports success.
            boolean succ = LoaderUtils.copyFile(sourcePath, destPath, true);

            if (succ) {
                // get Application.mBase (ContextImpl)
                Smith<Context> baseContext = new Smith<Context>(application, "mBase");
                Context base = baseContext.retrieve();

                // get ContextImpl.mPackageInfo (LoadedApk)
                Smith<Object> loadedApk = new Smith<Object>(base, "mPackageInfo");
                Object apk = loadedApk.retrieve();

                // save and replace LoadedApk.mClassLoader
                Smith<ClassLoader> classLoaderField = new Smith<ClassLoader>(apk, "mClassLoader");
                originalLoader = classLoaderField.retrieve();
                // The new loader's parent is the application's class loader, so classes not found
                // in the jar still resolve. The optimized output goes into the same data
                // directory, and no native library path is given.
                classLoaderField.replace(new DexClassLoader(destPath, jarpath, null, application.getClassLoader()));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
