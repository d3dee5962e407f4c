/*
 * Forwards app protection, startup control, DMB flag and card-swipe calls to the board's
 * IInfoUtil, fetched again through service(). On RemoteException each method logs under TAG and
 * returns -1, false, or nothing for void methods. No callback or other state is kept here beyond
 * the singleton.
 */
package com.hikvision.dmb.util;

import android.os.IInfoUtil;
import android.os.PackageInfo;
import android.os.RemoteException;
import android.os.SwingCardCallback;
import android.util.Log;

import com.hikvision.dmb.InfoManager;

/**
 * Reaches the board's utility functions through InfoManager. A missing info_service throws from
 * InfoManager, as the app's board probe expects; a failing call is logged and the method gives -1
 * or false.
 */
public class InfoUtilManager {
    private static final String TAG = "InfoUtilManager";
    private static InfoUtilManager mInstance;

    private InfoUtilManager() {
    }

    public static synchronized InfoUtilManager getInstance() {
        if (mInstance == null) {
            mInstance = new InfoUtilManager();
        }
        return mInstance;
    }

    /**
     * A null interface becomes a RemoteException, so it takes the same logged fallback as a failed
     * call.
     */
    private IInfoUtil service() throws RemoteException {
        IInfoUtil service = InfoManager.getInstance().getInfoUtil();
        if (service == null) {
            throw new RemoteException("info_service gave no IInfoUtil");
        }
        return service;
    }

    /**
     * The PackageInfo goes to the service as given; returns -1 when the call fails.
     */
    public int addProtection(PackageInfo info) {
        try {
            return service().addProtection(info);
        } catch (RemoteException e) {
            Log.e(TAG, "addProtection failed", e);
        }
        return -1;
    }

    /**
     * Void, so a failure shows only in the log; the flag is passed through unchanged.
     */
    public void enableProtection(String pkgName, boolean isProtect) {
        try {
            service().enableProtection(pkgName, isProtect);
        } catch (RemoteException e) {
            Log.e(TAG, "enableProtection failed", e);
        }
    }

    /**
     * Class name comes first, then package name, in the same order as the service call.
     */
    public void startUp(String className, String pkgName) {
        try {
            service().startUp(className, pkgName);
        } catch (RemoteException e) {
            Log.e(TAG, "startUp failed", e);
        }
    }

    public void closeDown(String pkgName) {
        try {
            service().closeDown(pkgName);
        } catch (RemoteException e) {
            Log.e(TAG, "closeDown failed", e);
        }
    }

    /**
     * Here false covers both a false answer and a failed call.
     */
    public boolean isStartup() {
        try {
            return service().isStartup();
        } catch (RemoteException e) {
            Log.e(TAG, "isStartup failed", e);
        }
        return false;
    }

    public boolean isStartDMB() {
        try {
            return service().isStartDMB();
        } catch (RemoteException e) {
            Log.e(TAG, "isStartDMB failed", e);
        }
        return false;
    }

    /**
     * Takes no argument; the boolean is the service's answer, or false on failure.
     */
    public boolean setStartDMBFlag() {
        try {
            return service().setStartDMBFlag();
        } catch (RemoteException e) {
            Log.e(TAG, "setStartDMBFlag failed", e);
        }
        return false;
    }

    /**
     * The callback is handed to the service unchanged and not kept by this class.
     */
    public boolean swingCard(SwingCardCallback callback) {
        try {
            return service().swingCard(callback);
        } catch (RemoteException e) {
            Log.e(TAG, "swingCard failed", e);
        }
        return false;
    }

    /**
     * Returns false when the call fails, as swingCard does.
     */
    public boolean unregisterSwingCard(SwingCardCallback callback) {
        try {
            return service().unregisterSwingCard(callback);
        } catch (RemoteException e) {
            Log.e(TAG, "unregisterSwingCard failed", e);
        }
        return false;
    }
}
