package com.elrino;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

public interface XvfbInterface extends IInterface {
    public int ipc_aKeydn(int keycode, int unicode) throws RemoteException;
    public int ipc_aKeyup(int keycode, int unicode) throws RemoteException;
    public int ipc_jKey(int scancode) throws RemoteException;
    public int ipc_jKeydn(int scancode) throws RemoteException;
    public int ipc_jKeyup(int scancode) throws RemoteException;
    public int ipc_mouse_button(int button, boolean pressed) throws RemoteException;
    public int ipc_mouse_moveby(int x, int y) throws RemoteException;
    public int ipc_mouse_moveto(int x, int y) throws RemoteException;
    public int ipc_mouse_press(int button) throws RemoteException;
    public int ipc_mouse_release(int button) throws RemoteException;
    public int ipc_screen_off() throws RemoteException;
    public int ipc_screen_on(Surface surface, int framerate) throws RemoteException;
    public int ipc_screen_vsync() throws RemoteException;
    public int ipc_sendUtf8str(String str) throws RemoteException;
    public int ipc_setClipboardData(String str) throws RemoteException;
    public int ipc_touchabs(int orientation, int mode, int id, int x, int y, int width, int height) throws RemoteException;
    public int ipc_touchlng() throws RemoteException;
    public int ipc_touchpad(int orientation, int mode, int id, int x, int y, int width, int height) throws RemoteException;
    public int ipc_touchscr(int orientation, int mode, int id, int x, int y, int width, int height) throws RemoteException;
    public void registerCallback(XvfbNotifyInterface cb, XvfbConfig config) throws RemoteException;
    public void unregisterCallback(XvfbNotifyInterface cb) throws RemoteException;

    public abstract class Stub extends Binder implements XvfbInterface {
        private static final String DESCRIPTOR = "com.elrino.XvfbInterface";
        static final int TRANSACTION_ipc_aKeydn = 1;
        static final int TRANSACTION_ipc_aKeyup = 2;
        static final int TRANSACTION_ipc_jKey = 3;
        static final int TRANSACTION_ipc_jKeydn = 4;
        static final int TRANSACTION_ipc_jKeyup = 5;
        static final int TRANSACTION_ipc_mouse_button = 6;
        static final int TRANSACTION_ipc_mouse_moveby = 7;
        static final int TRANSACTION_ipc_mouse_moveto = 8;
        static final int TRANSACTION_ipc_mouse_press = 9;
        static final int TRANSACTION_ipc_mouse_release = 10;
        static final int TRANSACTION_ipc_screen_off = 11;
        static final int TRANSACTION_ipc_screen_on = 12;
        static final int TRANSACTION_ipc_screen_vsync = 13;
        static final int TRANSACTION_ipc_sendUtf8str = 14;
        static final int TRANSACTION_ipc_setClipboardData = 15;
        static final int TRANSACTION_ipc_touchabs = 16;
        static final int TRANSACTION_ipc_touchlng = 17;
        static final int TRANSACTION_ipc_touchpad = 18;
        static final int TRANSACTION_ipc_touchscr = 19;
        static final int TRANSACTION_registerCallback = 20;
        static final int TRANSACTION_unregisterCallback = 21;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static XvfbInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin == null || !(iin instanceof XvfbInterface))
                    ? new Proxy(obj) : (XvfbInterface) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_ipc_aKeydn || code > TRANSACTION_unregisterCallback) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int result;
            switch (code) {
                case TRANSACTION_ipc_aKeydn: result = ipc_aKeydn(data.readInt(), data.readInt()); break;
                case TRANSACTION_ipc_aKeyup: result = ipc_aKeyup(data.readInt(), data.readInt()); break;
                case TRANSACTION_ipc_jKey: result = ipc_jKey(data.readInt()); break;
                case TRANSACTION_ipc_jKeydn: result = ipc_jKeydn(data.readInt()); break;
                case TRANSACTION_ipc_jKeyup: result = ipc_jKeyup(data.readInt()); break;
                case TRANSACTION_ipc_mouse_button: result = ipc_mouse_button(data.readInt(), data.readInt() != 0); break;
                case TRANSACTION_ipc_mouse_moveby: result = ipc_mouse_moveby(data.readInt(), data.readInt()); break;
                case TRANSACTION_ipc_mouse_moveto: result = ipc_mouse_moveto(data.readInt(), data.readInt()); break;
                case TRANSACTION_ipc_mouse_press: result = ipc_mouse_press(data.readInt()); break;
                case TRANSACTION_ipc_mouse_release: result = ipc_mouse_release(data.readInt()); break;
                case TRANSACTION_ipc_screen_off: result = ipc_screen_off(); break;
                case TRANSACTION_ipc_screen_on: {
                    Surface surface = data.readInt() != 0 ? Surface.CREATOR.createFromParcel(data) : null;
                    result = ipc_screen_on(surface, data.readInt());
                    break;
                }
                case TRANSACTION_ipc_screen_vsync: result = ipc_screen_vsync(); break;
                case TRANSACTION_ipc_sendUtf8str: result = ipc_sendUtf8str(data.readString()); break;
                case TRANSACTION_ipc_setClipboardData: result = ipc_setClipboardData(data.readString()); break;
                case TRANSACTION_ipc_touchabs:
                    result = ipc_touchabs(data.readInt(), data.readInt(), data.readInt(), data.readInt(),
                            data.readInt(), data.readInt(), data.readInt());
                    break;
                case TRANSACTION_ipc_touchlng: result = ipc_touchlng(); break;
                case TRANSACTION_ipc_touchpad:
                    result = ipc_touchpad(data.readInt(), data.readInt(), data.readInt(), data.readInt(),
                            data.readInt(), data.readInt(), data.readInt());
                    break;
                case TRANSACTION_ipc_touchscr:
                    result = ipc_touchscr(data.readInt(), data.readInt(), data.readInt(), data.readInt(),
                            data.readInt(), data.readInt(), data.readInt());
                    break;
                case TRANSACTION_registerCallback: {
                    XvfbNotifyInterface cb = XvfbNotifyInterface.Stub.asInterface(data.readStrongBinder());
                    XvfbConfig config = data.readInt() != 0 ? XvfbConfig.CREATOR.createFromParcel(data) : null;
                    registerCallback(cb, config);
                    reply.writeNoException();
                    return true;
                }
                default: // TRANSACTION_unregisterCallback
                    unregisterCallback(XvfbNotifyInterface.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        public static class Proxy implements XvfbInterface {
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /** Starts a request parcel carrying the interface token. */
            private static Parcel begin() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(Stub.DESCRIPTOR);
                return data;
            }

            /** Sends the request, checks for a remote exception and reads the int result if any. */
            private int call(int code, Parcel data, boolean hasResult) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    this.mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return hasResult ? reply.readInt() : 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private int call(int code, int... args) throws RemoteException {
                Parcel data = begin();
                for (int arg : args) {
                    data.writeInt(arg);
                }
                return call(code, data, true);
            }

            private int call(int code, String str) throws RemoteException {
                Parcel data = begin();
                data.writeString(str);
                return call(code, data, true);
            }

            @Override
            public int ipc_aKeydn(int keycode, int unicode) throws RemoteException {
                return call(TRANSACTION_ipc_aKeydn, keycode, unicode);
            }

            @Override
            public int ipc_aKeyup(int keycode, int unicode) throws RemoteException {
                return call(TRANSACTION_ipc_aKeyup, keycode, unicode);
            }

            @Override
            public int ipc_jKey(int scancode) throws RemoteException {
                return call(TRANSACTION_ipc_jKey, scancode);
            }

            @Override
            public int ipc_jKeydn(int scancode) throws RemoteException {
                return call(TRANSACTION_ipc_jKeydn, scancode);
            }

            @Override
            public int ipc_jKeyup(int scancode) throws RemoteException {
                return call(TRANSACTION_ipc_jKeyup, scancode);
            }

            @Override
            public int ipc_mouse_button(int button, boolean pressed) throws RemoteException {
                return call(TRANSACTION_ipc_mouse_button, button, pressed ? 1 : 0);
            }

            @Override
            public int ipc_mouse_moveby(int x, int y) throws RemoteException {
                return call(TRANSACTION_ipc_mouse_moveby, x, y);
            }

            @Override
            public int ipc_mouse_moveto(int x, int y) throws RemoteException {
                return call(TRANSACTION_ipc_mouse_moveto, x, y);
            }

            @Override
            public int ipc_mouse_press(int button) throws RemoteException {
                return call(TRANSACTION_ipc_mouse_press, button);
            }

            @Override
            public int ipc_mouse_release(int button) throws RemoteException {
                return call(TRANSACTION_ipc_mouse_release, button);
            }

            @Override
            public int ipc_screen_off() throws RemoteException {
                return call(TRANSACTION_ipc_screen_off);
            }

            @Override
            public int ipc_screen_on(Surface surface, int framerate) throws RemoteException {
                Parcel data = begin();
                if (surface != null) {
                    data.writeInt(1);
                    surface.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeInt(framerate);
                return call(TRANSACTION_ipc_screen_on, data, true);
            }

            @Override
            public int ipc_screen_vsync() throws RemoteException {
                return call(TRANSACTION_ipc_screen_vsync);
            }

            @Override
            public int ipc_sendUtf8str(String str) throws RemoteException {
                return call(TRANSACTION_ipc_sendUtf8str, str);
            }

            @Override
            public int ipc_setClipboardData(String str) throws RemoteException {
                return call(TRANSACTION_ipc_setClipboardData, str);
            }

            @Override
            public int ipc_touchabs(int orientation, int mode, int id, int x, int y, int width, int height) throws RemoteException {
                return call(TRANSACTION_ipc_touchabs, orientation, mode, id, x, y, width, height);
            }

            @Override
            public int ipc_touchlng() throws RemoteException {
                return call(TRANSACTION_ipc_touchlng);
            }

            @Override
            public int ipc_touchpad(int orientation, int mode, int id, int x, int y, int width, int height) throws RemoteException {
                return call(TRANSACTION_ipc_touchpad, orientation, mode, id, x, y, width, height);
            }

            @Override
            public int ipc_touchscr(int orientation, int mode, int id, int x, int y, int width, int height) throws RemoteException {
                return call(TRANSACTION_ipc_touchscr, orientation, mode, id, x, y, width, height);
            }

            @Override
            public void registerCallback(XvfbNotifyInterface cb, XvfbConfig config) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                if (config != null) {
                    data.writeInt(1);
                    config.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_registerCallback, data, false);
            }

            @Override
            public void unregisterCallback(XvfbNotifyInterface cb) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                call(TRANSACTION_unregisterCallback, data, false);
            }
        }
    }
}
