/*
 * Declares a two-call Binder service that accepts a caller-supplied binder paired with a string
 * tag and later drops it by tag alone. Stub.asInterface hands back the in-process object or wraps
 * a remote binder in Proxy; Proxy writes the token, arguments and a fixed code into a Parcel and
 * waits for the reply, while onTransact checks the token, reads the arguments in the same order
 * and calls the method. Neither call returns a value; only exceptions come back.
 */
package com.renvivex.sdk.internal.model;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IWatchDogService extends IInterface {

    /**
     * Service implementations extend Stub; the constructor attaches it under DESCRIPTOR so
     * same-process asInterface calls get the object itself.
     */
    public static abstract class Stub extends Binder implements IWatchDogService {

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IWatchDogService asInterface(IBinder obj) {
            // A null binder yields null instead of a Proxy.
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IWatchDogService) {
                return (IWatchDogService) iface;
            } else {
                return new Proxy(obj);
            }
        }
        private static final String DESCRIPTOR = "com.renvivex.sdk.internal.model.IWatchDogService";

        /**
         * bindWatchDog uses FIRST_CALL_TRANSACTION and unbindWatchDog the next code; both sides
         * read these constants, so their values must stay fixed for existing clients.
         */
        static final int TRANSACTION_bindWatchDog = IBinder.FIRST_CALL_TRANSACTION,
                TRANSACTION_unbindWatchDog = IBinder.FIRST_CALL_TRANSACTION + 1;

        /**
         * Client side: each method sends a blocking transact with flags 0 and always recycles both
         * parcels in finally.
         */
        private static class Proxy implements IWatchDogService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void bindWatchDog(IBinder watchDog, String tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as a strong binder, so the service receives a live reference to the
                    // caller's object; a null binder is also allowed through.
                    _data.writeStrongBinder(watchDog);
                    _data.writeString(tag);

                    mRemote.transact(TRANSACTION_bindWatchDog, _data, _reply, 0);
                    // readException rethrows any exception the service recorded; there is no
                    // result to read after it.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unbindWatchDog(String tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tag);

                    mRemote.transact(TRANSACTION_unbindWatchDog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_bindWatchDog: {
                    // enforceInterface rejects calls whose token differs from DESCRIPTOR before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the Proxy wrote them: binder first, then
                    // tag.
                    IBinder watchDog = data.readStrongBinder();
                    String tag = data.readString();
                    bindWatchDog(watchDog, tag);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unbindWatchDog: {
                    data.enforceInterface(DESCRIPTOR);
                    String tag = data.readString();
                    unbindWatchDog(tag);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    void bindWatchDog(IBinder watchDog, String tag) throws RemoteException;

    void unbindWatchDog(String tag) throws RemoteException;
}
