/*
 * Stands in for the "opensdk_socketTouch" system service of the XW board's service app (package
 * com.renvivex.mcuservice), which SDKTouch looks up with ServiceManager.getService. It keeps one
 * callback per socket name and hands it the touch points the board's touch frame reports.
 * Registering it is the host's part.
 */
package com.renvivex.mcuservice;

import com.renvivex.sdk.touch.ITouchSocketCallback;
import com.renvivex.sdk.touch.ITouchSocketService;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class SocketTouchService extends ITouchSocketService.Stub {
    private final Map<String, ITouchSocketCallback> mCallbacks = new HashMap<>();

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public synchronized void registerCallBack(String socketDirName, ITouchSocketCallback touchSocketCallback) {
        mCallbacks.put(socketDirName, touchSocketCallback);
    }

    @Override
    public synchronized void unRegisterCallBack(String socketDirName) {
        mCallbacks.remove(socketDirName);
    }

    /** The touch frame reports points ("x-y,x-y") on a socket; false when nobody listens there. */
    public boolean touch(String socketDirName, String points, int pointCount, int actionType) throws RemoteException {
        ITouchSocketCallback callback;
        synchronized (this) {
            callback = mCallbacks.get(socketDirName);
        }
        if (callback == null) {
            return false;
        }
        callback.onGetTouchData(points, pointCount, actionType);
        return true;
    }
}
