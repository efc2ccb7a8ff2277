package com.veltevio.utils;

import android.content.Context;

/**
 * Looks up the game's texts in the string resources of the current language.
 */
public class LanguageHelper {

    private static Context sContext = null;

    public static void initFromJava(final Context context) {
        // The application context is kept, so this static field holds no activity. getString
        // before init throws NullPointerException.
        sContext = context.getApplicationContext();
    }

    public static String getString(int resId) {
        return sContext.getString(resId);
    }
}
