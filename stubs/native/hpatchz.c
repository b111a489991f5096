/*
 * Stand-in for the native binary patch library "hpatchz" (JNI, absent), loaded by
 * com.eldanex.gamesdk.patch.HPatch. Its one method hands the paths on to the Java stand-in
 * hpatchz.HPatchz (stubs/java), which applies the diff format that the stand-in server serves.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_eldanex_gamesdk_patch_HPatch_patch(JNIEnv *env, jclass cls,
        jstring oldPath, jstring diffPath, jstring outPath, jlong cacheSize) {
    jclass patcher = (*env)->FindClass(env, "hpatchz/HPatchz");
    if (patcher == NULL) {
        return -1;
    }
    jmethodID patch = (*env)->GetStaticMethodID(env, patcher, "patch",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;J)I");
    if (patch == NULL) {
        return -1;
    }
    return (*env)->CallStaticIntMethod(env, patcher, patch, oldPath, diffPath, outPath, cacheSize);
}
