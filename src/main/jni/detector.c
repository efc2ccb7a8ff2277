/*
 * The detector library: tells ZeDetector whether the CPU has NEON.
 */
#include <jni.h>

#if defined(__arm__)
#include <sys/auxv.h>
#include <asm/hwcap.h>
#endif

JNIEXPORT jboolean JNICALL Java_com_veltevio_jni_loader_ZeDetector_DeviceHasNeon(JNIEnv *env, jobject thiz)
{
#if defined(__aarch64__)
    /* NEON (Advanced SIMD) is part of every AArch64 CPU. */
    return JNI_TRUE;
#elif defined(__arm__)
    return (getauxval(AT_HWCAP) & HWCAP_NEON) ? JNI_TRUE : JNI_FALSE;
#else
    return JNI_FALSE;
#endif
}
