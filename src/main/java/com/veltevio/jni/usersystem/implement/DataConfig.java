package com.veltevio.jni.usersystem.implement;

/**
 * The channel SDK's app key and secret. No real key is known here: these are placeholders.
 */
public class DataConfig {
    /**
     * Compile-time constants are inlined into callers, so changing one needs those callers
     * rebuilt.
     */
    public static final String US_APP_KEY = "APP_KEY";
    public static final String US_APP_SEC_KEY = "APP_SECRET_KEY";
}
