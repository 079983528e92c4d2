/*
 * Stand-in for the native game libgame.so (the cocos2d-x C++ side, not part of this project):
 * it implements the native callbacks of the Java side and logs what each received through
 * android.util.Log under the tag "game".
 */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *line) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "game");
    jstring message = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, info, tag, message);
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

static void logValue(JNIEnv *env, const char *name, jint value) {
    char line[64];
    snprintf(line, sizeof line, "%s(%d)", name, (int) value);
    logLine(env, line);
}

JNIEXPORT void JNICALL Java_vn_obdenor_cocos2dx_libs_Cocos2dxButton_nativeOnLogin(
        JNIEnv *env, jclass cls, jint result, jstring username, jstring password) {
    const char *name = username ? (*env)->GetStringUTFChars(env, username, NULL) : NULL;
    const char *pass = password ? (*env)->GetStringUTFChars(env, password, NULL) : NULL;
    char line[512];
    snprintf(line, sizeof line, "nativeOnLogin(%d, %s, %s)", (int) result,
             name ? name : "null", pass ? pass : "null");
    if (name) (*env)->ReleaseStringUTFChars(env, username, name);
    if (pass) (*env)->ReleaseStringUTFChars(env, password, pass);
    logLine(env, line);
}

JNIEXPORT void JNICALL Java_vn_obdenor_libs_facebook_FacebookManager_nativeScoreCallback(
        JNIEnv *env, jclass cls, jint value) {
    logValue(env, "nativeScoreCallback", value);
}

JNIEXPORT void JNICALL Java_vn_obdenor_libs_facebook_FacebookManager_nativeShareDialogComplete(
        JNIEnv *env, jclass cls, jint value) {
    logValue(env, "nativeShareDialogComplete", value);
}

JNIEXPORT void JNICALL Java_vn_obdenor_libs_facebook_FacebookManager_nativeLoginCallback(
        JNIEnv *env, jclass cls, jint value) {
    logValue(env, "nativeLoginCallback", value);
}

JNIEXPORT void JNICALL Java_vn_obdenor_libs_facebook_FacebookManager_nativeAchievementCallback(
        JNIEnv *env, jclass cls, jint value) {
    logValue(env, "nativeAchievementCallback", value);
}
