/*
 * Stand-in for the game's native library (the engine and game code that the NDK would build).
 * It implements every native method that the Java side declares; each logs what it received
 * through android.util.Log, as native code logs on Android, under the tag "game".
 */
#include <jni.h>
#include <stdio.h>

static void logReceived(JNIEnv *env, const char *method, jstring value)
{
    char buffer[1024];
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    snprintf(buffer, sizeof(buffer), "%s(%s)", method, chars ? chars : "");
    if (chars) {
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    jclass logClass = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, logClass, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, logClass, d, (*env)->NewStringUTF(env, "game"),
                                (*env)->NewStringUTF(env, buffer));
}

JNIEXPORT void JNICALL Java_com_veltevio_utils_UtilsHelper_nativeSetDeviceModel(JNIEnv *env, jclass clazz, jstring deviceModel)
{
    logReceived(env, "nativeSetDeviceModel", deviceModel);
}

JNIEXPORT void JNICALL Java_com_veltevio_utils_UtilsHelper_nativeSetDeviceID(JNIEnv *env, jclass clazz, jstring deviceID)
{
    logReceived(env, "nativeSetDeviceID", deviceID);
}

JNIEXPORT void JNICALL Java_com_veltevio_utils_UtilsHelper_nativeSetBrand(JNIEnv *env, jclass clazz, jstring deviceBrand)
{
    logReceived(env, "nativeSetBrand", deviceBrand);
}

/* Whether this library was built for ARM. */
JNIEXPORT jboolean JNICALL Java_com_veltevio_utils_UtilsHelper_nativeCheckARM(JNIEnv *env, jclass clazz)
{
#if defined(__arm__) || defined(__aarch64__)
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}

JNIEXPORT void JNICALL Java_com_veltevio_jni_notification_PushNotificationCenter_nativePushNotification(JNIEnv *env, jclass clazz)
{
    logReceived(env, "nativePushNotification", NULL);
}

JNIEXPORT void JNICALL Java_com_veltevio_view_textinput_TextInputPanel_nativeSetInputText(JNIEnv *env, jclass clazz, jstring text)
{
    logReceived(env, "nativeSetInputText", text);
}

JNIEXPORT void JNICALL Java_com_veltevio_jni_camera_CameraManager_nativeCapturedNotify(JNIEnv *env, jclass clazz, jstring path)
{
    logReceived(env, "nativeCapturedNotify", path);
}
