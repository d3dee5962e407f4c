/*
 * Binder interface with a single method: Stub dispatches incoming transactions to onGetTouchData,
 * and Proxy turns calls into transactions. asInterface returns the local object when the binder
 * lives in this process and wraps it in a Proxy otherwise. The arguments travel in a fixed order
 * (the string, then the point count, then the action type), and Stub reads them back in that same
 * order.
 */
package com.renvivex.sdk.touch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract through which the touch socket service hands over touch points: data as
 * "x-y,x-y", the point count and the action type.
 */
public interface ITouchSocketCallback extends IInterface {
    void onGetTouchData(String data, int pointCount, int actionType) throws RemoteException;

    abstract class Stub extends Binder implements ITouchSocketCallback {
        private static final String DESCRIPTOR = "com.renvivex.sdk.touch.ITouchSocketCallback";
        /**
         * Code 1, the same value as IBinder.FIRST_CALL_TRANSACTION; sender and receiver must agree
         * on it.
         */
        static final int TRANSACTION_onGetTouchData = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITouchSocketCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A local object that implements some other interface is also wrapped in a Proxy
            // rather than cast.
            if (iInterface == null || !(iInterface instanceof ITouchSocketCallback)) {
                return new Proxy(iBinder);
            }
            return (ITouchSocketCallback) iInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                // Answers the standard descriptor query with this interface's name.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onGetTouchData) {
                // Throws SecurityException when the parcel's interface token is not this
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the reads match the Proxy's writes:
                // the string, then the count, then the action.
                onGetTouchData(data.readString(), data.readInt(), data.readInt());
                // Writes the no-exception header that the Proxy's readException reads.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITouchSocketCallback {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onGetTouchData(String data, int pointCount, int actionType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    _data.writeInt(pointCount);
                    _data.writeInt(actionType);
                    // Flag 0 makes the call wait for the reply, so a slow receiver blocks the
                    // calling thread.
                    this.mRemote.transact(TRANSACTION_onGetTouchData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally so the pooled parcels go back even when transact throws
                    // RemoteException.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
