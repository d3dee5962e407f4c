/*
 * Defines a Binder interface for registering and removing a touch callback under a socket
 * directory name, together with its Stub and Proxy. A client gets an `ITouchSocketService` from
 * `Stub.asInterface`, which returns either the local object or a `Proxy`. Each `Proxy` call writes
 * the interface token, then its arguments, into a `Parcel` and transacts with a fixed code.
 * `Stub.onTransact` checks the token, reads the arguments in the same order and calls the real
 * method. Both sides must agree on `DESCRIPTOR`, the transaction codes and the argument order.
 */
package com.renvivex.sdk.touch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITouchSocketService extends IInterface {
    void registerCallBack(String socketDirName, ITouchSocketCallback touchSocketCallback) throws RemoteException;

    void unRegisterCallBack(String socketDirName) throws RemoteException;

    abstract class Stub extends Binder implements ITouchSocketService {
        /**
         * The token written first by every `Proxy` call and checked by `onTransact`; it is also
         * returned for `INTERFACE_TRANSACTION`.
         */
        private static final String DESCRIPTOR = "com.renvivex.sdk.touch.ITouchSocketService";
        /**
         * Proxy passes these codes to transact and onTransact dispatches on them. The service
         * side must use the same values, or calls go to the wrong method or to super.onTransact.
         */
        static final int TRANSACTION_registerCallBack = 1;
        static final int TRANSACTION_unRegisterCallBack = 2;

        /**
         * A null binder gives null. A binder with a matching local interface is returned directly,
         * so the calls skip parceling. Any other binder is wrapped in a `Proxy` that sends each
         * call through `transact`.
         */
        public static ITouchSocketService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof ITouchSocketService)) {
                return new Proxy(iBinder);
            }
            return (ITouchSocketService) iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the standard interface query with `DESCRIPTOR`, before the token check
            // below, because the query carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_registerCallBack:
                    // `enforceInterface` rejects a parcel whose leading token is not `DESCRIPTOR`,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the string, then the binder, which is the order
                    // `Proxy.registerCallBack` writes them; the binder is turned back into a
                    // callback through its own Stub.
                    registerCallBack(data.readString(),
                            ITouchSocketCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unRegisterCallBack:
                    data.enforceInterface(DESCRIPTOR);
                    unRegisterCallBack(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ITouchSocketService {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void registerCallBack(String socketDirName, ITouchSocketCallback touchSocketCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(socketDirName);
                    // A null callback is sent as a null binder rather than failing here.
                    _data.writeStrongBinder(touchSocketCallback != null ? touchSocketCallback.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_registerCallBack, _data, _reply, 0);
                    // Rethrows on this side any exception the service wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels come from the shared pool and are recycled in `finally`, so
                    // they are returned even when `transact` throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unRegisterCallBack(String socketDirName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(socketDirName);
                    this.mRemote.transact(TRANSACTION_unRegisterCallBack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
