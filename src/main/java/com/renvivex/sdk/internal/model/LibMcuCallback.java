/*
 * Binder interface with a single method, onCall(String). Stub receives calls and Proxy sends them.
 * asInterface returns the local object when the binder lives in this process and a Proxy
 * otherwise. Proxy writes the interface token and the string into a Parcel and transacts; Stub
 * checks the token, reads the string and passes it to onCall.
 */
package com.renvivex.sdk.internal.model;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The service calls back through this with an SDKResponse as JSON.
 */
public interface LibMcuCallback extends IInterface {

    abstract class Stub extends Binder implements LibMcuCallback {
        private static final String DESCRIPTOR = "com.renvivex.sdk.internal.model.LibMcuCallback";

        /**
         * Transaction code for onCall; Proxy and Stub must use the same value or the call falls
         * through to super.onTransact.
         */
        static final int TRANSACTION_onCall = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static LibMcuCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof LibMcuCallback) {
                return (LibMcuCallback) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the standard descriptor query with this interface's name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onCall:
                    // Throws SecurityException when the caller's token is not DESCRIPTOR, so a
                    // mismatched caller is refused before the string is read.
                    data.enforceInterface(DESCRIPTOR);
                    onCall(data.readString());
                    // Writes the no-exception header that the Proxy's readException expects.
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements LibMcuCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onCall(String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    mRemote.transact(TRANSACTION_onCall, _data, _reply, 0);
                    // Rethrows here any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels come from Parcel's shared pool and are returned in finally,
                    // even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onCall(String data) throws RemoteException;
}
