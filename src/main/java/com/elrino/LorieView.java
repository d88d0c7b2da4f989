/*
 * Declares only native methods, with no Java state or logic; their behavior lives in native code.
 * All but surfaceChanged and sendClipboardAnnounce are static, and those two need a LorieView
 * instance.
 */
package com.elrino;

import android.view.Surface;

class LorieView {

    static native void nativeInit();
    static native boolean connected();
    static native void startLogcat(int fd);
    static native void connect(int fd);
    static native boolean requestConnection();
    static native void handleXEvents();
    /**
     * Clipboard and text payloads cross as byte arrays, so the caller picks the encoding before
     * the call.
     */
    static native void sendClipboardEvent(byte[] c);
    static native void sendWindowChange(int width, int height, int framerate, String name);
    static native void sendMouseEvent(float x, float y, int which_button, boolean button_down, boolean relative);
    static native void sendTouchEvent(int action, int id, int x, int y);
    static native void sendStylusEvent(float x, float y, int pressure, int tilt_x, int tilt_y, int orientation, int buttons, boolean eraser, boolean mouseMode);

    static native boolean sendKeyEvent(int scanCode, int keyCode, boolean keyDown);
    static native void sendTextEvent(byte[] text);
    static native void sendUnicodeEvent(int code);
    static native void setClipboardSyncEnabled(boolean enabled, boolean ignored);
    static native void requestStylusEnabled(boolean enabled);

    public native void surfaceChanged(Surface surface);

    public native void sendClipboardAnnounce();
}
