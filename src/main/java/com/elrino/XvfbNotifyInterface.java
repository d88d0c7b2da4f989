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
        static final int TRANSACTION_onNotify = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static XvfbNotifyInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof XvfbNotifyInterface))
                    ? new Proxy(iBinder) : (XvfbNotifyInterface) queryLocalInterface;
        }

        public static XvfbNotifyInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(XvfbNotifyInterface xvfbNotifyInterface) {
            if (Proxy.sDefaultImpl == null && xvfbNotifyInterface != null) {
                Proxy.sDefaultImpl = xvfbNotifyInterface;
                return true;
            }
            return false;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == 1) {
                parcel.enforceInterface(DESCRIPTOR);
                onNotify(parcel.readInt(), parcel.readInt(), parcel.readString());
                return true;
            } else if (i == 1598968902) {
                parcel2.writeString(DESCRIPTOR);
                return true;
            } else {
                return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        public static class Proxy implements XvfbNotifyInterface {
            private IBinder mRemote;
            public static XvfbNotifyInterface sDefaultImpl;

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

            @Override // com.elrino.XvfbNotifyInterface
            public void onNotify(int i, int i2, String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    obtain.writeInt(i2);
                    obtain.writeString(str);
                    if (this.mRemote.transact(1, obtain, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onNotify(i, i2, str);
                } finally {
                    obtain.recycle();
                }
            }
        }
    }

    class Default implements XvfbNotifyInterface {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.elrino.XvfbNotifyInterface
        public void onNotify(int i, int i2, String str) {
        }
    }
}
