/*
 * Defines the five remote calls of an SDK service together with the Binder glue for them.
 * Stub.asInterface returns the service object itself when the binder lives in this process and
 * otherwise wraps the binder in Proxy, which writes the interface token and arguments into a
 * Parcel, transacts with a fixed code and reads the reply. On the service side, Stub.onTransact
 * checks the token, reads the arguments in the same order, calls the abstract method and writes a
 * no-exception header ahead of any result. Client and service must agree on the codes, the
 * argument order and the descriptor string.
 */
package com.renvivex.sdk.internal.model;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISDKService extends IInterface {
    /**
     * Service implementations extend Stub; its constructor attaches this object under DESCRIPTOR
     * so queryLocalInterface finds it for same-process callers.
     */
    abstract class Stub extends Binder implements ISDKService {
        /**
         * Cast an IBinder object into an ISDKService interface,
         * generating a proxy if needed.
         */
        public static ISDKService asInterface(IBinder obj) {
            // A null binder gives a null result rather than a Proxy around nothing.
            if (obj == null) return null;

            // queryLocalInterface is non-null only when the binder belongs to an object attached
            // with this descriptor in the same process; calls then go straight to that object with
            // no parceling.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof ISDKService) {
                return (ISDKService) iface;
            } else {
                return new Proxy(obj);
            }
        }

        /**
         * Sent as the interface token with every call and checked by enforceInterface, so the
         * string must be identical on client and service.
         */
        private static final String DESCRIPTOR = "com.renvivex.sdk.internal.model.ISDKService";

        /**
         * Client side: holds the remote binder and implements each method as a transact with flags
         * 0, which blocks until the service replies.
         */
        private static class Proxy implements ISDKService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not declared by ISDKService; reports the same descriptor that every call is tagged
             * with.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getToken(String caller, String packageName) throws RemoteException {
                // Both parcels come from Android's pool and go back in finally, reply first, even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(caller);
                    _data.writeString(packageName);

                    mRemote.transact(TRANSACTION_getToken, _data, _reply, 0);
                    // readException rethrows an exception the service wrote into the reply; it
                    // must come before readString because that header precedes the result.
                    _reply.readException();

                    // Can be null, because writeString and readString carry null values through.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void postMessage(String token, String msg, LibMcuCallback libMcuCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(token);
                    _data.writeString(msg);
                    // A null callback is sent as a null binder; otherwise its binder is sent so
                    // the service can call back into this process.
                    _data.writeStrongBinder(libMcuCallback != null ? libMcuCallback.asBinder() : null);

                    // Flags are 0 here too, so this waits for the service like the other calls;
                    // the reply holds only the exception header.
                    mRemote.transact(TRANSACTION_postMessage, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String sendMessage(String token, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(token);
                    _data.writeString(msg);

                    mRemote.transact(TRANSACTION_sendMessage, _data, _reply, 0);
                    _reply.readException();

                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(String token, String msg, LibMcuCallback libMcuCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(token);
                    _data.writeString(msg);
                    _data.writeStrongBinder(libMcuCallback != null ? libMcuCallback.asBinder() : null);

                    // registerCallback travels under TRANSACTION_setCallback, and onTransact maps
                    // that code back to registerCallback.
                    mRemote.transact(TRANSACTION_setCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(String token, String msg, LibMcuCallback libMcuCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(token);
                    _data.writeString(msg);
                    _data.writeStrongBinder(libMcuCallback != null ? libMcuCallback.asBinder() : null);

                    // unregisterCallback likewise travels under TRANSACTION_unsetCallback.
                    mRemote.transact(TRANSACTION_unsetCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION: getToken is +0 and unsetCallback +4. Proxy
         * and onTransact both use these constants, so changing a value or inserting a code
         * mid-list breaks clients built against the old numbering.
         */
        static final int TRANSACTION_getToken = IBinder.FIRST_CALL_TRANSACTION,
                TRANSACTION_postMessage = IBinder.FIRST_CALL_TRANSACTION + 1,
                TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 2,
                TRANSACTION_setCallback = IBinder.FIRST_CALL_TRANSACTION + 3,
                TRANSACTION_unsetCallback = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs in the service process for each incoming call, on a Binder thread when the caller
         * is remote.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query; answering it tells
                // callers which interface this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getToken: {
                    // enforceInterface throws SecurityException when the token differs, so a
                    // mismatched client fails before any argument is read.
                    data.enforceInterface(DESCRIPTOR);

                    String caller = data.readString();
                    String pkgName = data.readString();
                    String result = getToken(caller, pkgName);
                    // The no-exception header is written before the result so the Proxy's
                    // readException-then-readString order lines up.
                    reply.writeNoException();
                    reply.writeString(result);

                    return true;
                }
                case TRANSACTION_postMessage: {
                    data.enforceInterface(DESCRIPTOR);

                    String token = data.readString();
                    String msg = data.readString();
                    // asInterface turns the incoming binder back into a callback, local or
                    // proxied, and yields null when the client sent none.
                    LibMcuCallback libMcuCallback = LibMcuCallback.Stub.asInterface(data.readStrongBinder());
                    postMessage(token, msg, libMcuCallback);
                    reply.writeNoException();

                    return true;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);

                    String token = data.readString();
                    String msg = data.readString();
                    String result = sendMessage(token, msg);
                    reply.writeNoException();
                    reply.writeString(result);

                    return true;
                }
                case TRANSACTION_setCallback: {
                    data.enforceInterface(DESCRIPTOR);

                    String token = data.readString();
                    String msg = data.readString();
                    LibMcuCallback callback = LibMcuCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallback(token, msg, callback);
                    reply.writeNoException();

                    return true;
                }
                case TRANSACTION_unsetCallback: {
                    data.enforceInterface(DESCRIPTOR);

                    String token = data.readString();
                    String msg = data.readString();
                    LibMcuCallback callback = LibMcuCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterCallback(token, msg, callback);
                    reply.writeNoException();

                    return true;
                }
            }
            // Codes not handled above go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    String getToken(String caller, String pkgName) throws RemoteException;
    void postMessage(String token, String msg, LibMcuCallback libMcuCallback) throws RemoteException;
    String sendMessage(String token, String msg) throws RemoteException;
    void registerCallback(String token, String msg, LibMcuCallback libMcuCallback) throws RemoteException;
    void unregisterCallback(String token, String msg, LibMcuCallback libMcuCallback) throws RemoteException;
}
