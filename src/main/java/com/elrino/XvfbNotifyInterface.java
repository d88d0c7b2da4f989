/*
 * A binder interface with one method, onNotify(what, action, param), written in the pattern AIDL
 * generates. Stub receives transactions in the callback's own process and dispatches them to
 * onNotify. Proxy wraps a remote binder and sends each call one-way, so the sender does not wait.
 * asInterface chooses between the two: the local object when the binder lives in the caller's
 * process, otherwise a new Proxy.
 */
package com.elrino;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface XvfbNotifyInterface extends IInterface {
    public void onNotify(int what, int action, String param) throws RemoteException;

    public abstract class Stub extends Binder implements XvfbNotifyInterface {
        private static final String DESCRIPTOR = "com.elrino.XvfbNotifyInterface";
        /**
         * Transaction code shared by Proxy.onNotify and onTransact; both sides must use the same
         * value.
         */
        static final int TRANSACTION_onNotify = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can find it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static XvfbNotifyInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin == null || !(iin instanceof XvfbNotifyInterface))
                    ? new Proxy(obj) : (XvfbNotifyInterface) iin;
        }

        public static XvfbNotifyInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null implementation is kept; later calls return false and change
         * nothing.
         */
        public static boolean setDefaultImpl(XvfbNotifyInterface impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onNotify) {
                // Checks the token written by writeInterfaceToken. Arguments are then read in the
                // order the Proxy wrote them: what, action, then param.
                data.enforceInterface(DESCRIPTOR);
                onNotify(data.readInt(), data.readInt(), data.readString());
                return true;
            } else if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements XvfbNotifyInterface {
            private IBinder mRemote;
            public static XvfbNotifyInterface sDefaultImpl;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.elrino.XvfbNotifyInterface
            public void onNotify(int what, int action, String param) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(what);
                    data.writeInt(action);
                    data.writeString(param);
                    // FLAG_ONEWAY with a null reply sends the call and returns without waiting.
                    // The default implementation is used only when transact returns false and a
                    // default has been set.
                    if (this.mRemote.transact(Stub.TRANSACTION_onNotify, data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onNotify(what, action, param);
                } finally {
                    // The parcel is recycled on every path, including when transact throws.
                    data.recycle();
                }
            }
        }
    }

    /**
     * An implementation that ignores every notification and returns no binder.
     */
    class Default implements XvfbNotifyInterface {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.elrino.XvfbNotifyInterface
        public void onNotify(int what, int action, String param) {
        }
    }
}
