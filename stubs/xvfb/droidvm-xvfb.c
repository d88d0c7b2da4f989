/*
 * Stand-in for libdroidvm-xvfb.so, the native X server library used by
 * com.elrino.Xvfb$ServerImplement.  The real library cannot be had here, so
 * this one only satisfies the JNI bindings: no X server runs.  Xvfb_start
 * reports the server as started (NC_XSERVER_STARTED on display 0) through the
 * Java callback it is given, and every input/screen/clipboard call is accepted
 * (returns 0) and otherwise ignored.
 *
 * Build: gcc -shared -fPIC -O2 -Wall -I$JAVA_HOME/include \
 *            -I$JAVA_HOME/include/linux -o libdroidvm-xvfb.so droidvm-xvfb.c
 */
#include <jni.h>

#define NC_XSERVER_STARTED 0x01

#define XVFB_FN(name) Java_com_elrino_Xvfb_00024ServerImplement_##name

/* Keyboard */
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1aKeydn)(JNIEnv *env, jobject thiz, jint keycode, jint unicode) { return 0; }
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1aKeyup)(JNIEnv *env, jobject thiz, jint keycode, jint unicode) { return 0; }
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1jKey)(JNIEnv *env, jobject thiz, jint scancode) { return 0; }
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1jKeydn)(JNIEnv *env, jobject thiz, jint scancode) { return 0; }
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1jKeyup)(JNIEnv *env, jobject thiz, jint scancode) { return 0; }

/* Mouse */
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1mouse_1button)(JNIEnv *env, jobject thiz, jint button, jint pressed) { return 0; }
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1mouse_1moveby)(JNIEnv *env, jobject thiz, jint x, jint y) { return 0; }
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1mouse_1moveto)(JNIEnv *env, jobject thiz, jint x, jint y) { return 0; }
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1mouse_1press)(JNIEnv *env, jobject thiz, jint button) { return 0; }
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1mouse_1release)(JNIEnv *env, jobject thiz, jint button) { return 0; }

/* Screen */
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1screen_1off)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1screen_1on)(JNIEnv *env, jobject thiz, jobject surface, jint framerate) { return 0; }
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1screen_1vsync)(JNIEnv *env, jobject thiz) { return 0; }

/* Text and clipboard */
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1sendUtf8str)(JNIEnv *env, jobject thiz, jstring str) { return 0; }
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1setClipboardData)(JNIEnv *env, jobject thiz, jstring str) { return 0; }

/* Touch */
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1touchabs)(JNIEnv *env, jobject thiz, jint orientation, jint mode, jint id,
                                               jint x, jint y, jint width, jint height) { return 0; }
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1touchlng)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1touchpad)(JNIEnv *env, jobject thiz, jint orientation, jint mode, jint id,
                                               jint x, jint y, jint width, jint height) { return 0; }
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1touchscr)(JNIEnv *env, jobject thiz, jint orientation, jint mode, jint id,
                                               jint x, jint y, jint width, jint height) { return 0; }

/* Client side surface clear (static) */
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1client_1side_1surface_1clear)(JNIEnv *env, jclass clazz, jobject surface,
                                                                   jint bgcolor) { return 0; }

/*
 * Server start: no X server is launched; the Java method named by cb
 * (signature (IILjava/lang/String;)V) is called once as
 * cb(NC_XSERVER_STARTED, 0, "") to report display :0 as started.
 */
JNIEXPORT jint JNICALL XVFB_FN(Xvfb_1start)(JNIEnv *env, jobject thiz, jobjectArray args, jstring cb,
                                            jstring workdir, jboolean compatibilityMode, jboolean enable_glamor)
{
    if (cb == NULL)
        return -1;

    const char *name = (*env)->GetStringUTFChars(env, cb, NULL);
    if (name == NULL)
        return -1; /* OutOfMemoryError pending */

    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, "(IILjava/lang/String;)V");
    (*env)->ReleaseStringUTFChars(env, cb, name);
    if (mid == NULL) {
        (*env)->ExceptionClear(env); /* NoSuchMethodError: nobody to notify */
        (*env)->DeleteLocalRef(env, cls);
        return -1;
    }

    jstring empty = (*env)->NewStringUTF(env, "");
    if (empty != NULL) {
        (*env)->CallVoidMethod(env, thiz, mid, (jint)NC_XSERVER_STARTED, (jint)0 /* display */, empty);
        (*env)->DeleteLocalRef(env, empty);
    }
    (*env)->DeleteLocalRef(env, cls);
    return 0;
}
