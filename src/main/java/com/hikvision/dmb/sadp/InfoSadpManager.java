/*
 * Forwards each SADP call to the board's IInfoSadp, fetched again through service(), and on
 * RemoteException logs and returns a fallback. Two calls fall back to a ReturnCode constant
 * instead of -1, so their callers compare against those constants.
 */
package com.hikvision.dmb.sadp;

import android.os.IInfoSadp;
import android.os.RemoteException;
import android.util.Log;

import com.hikvision.dmb.InfoManager;
import com.hikvision.dmb.ReturnCode;

/**
 * Reaches the board's SADP activation through InfoManager. A missing info_service throws from
 * InfoManager, as the app's board probe expects; a failing call is logged and the method gives an
 * error code, false or null.
 */
public class InfoSadpManager {
    private static final String TAG = "InfoSadpManager";
    private static InfoSadpManager mInstance;

    private InfoSadpManager() {
    }

    public static synchronized InfoSadpManager getInstance() {
        if (mInstance == null) {
            mInstance = new InfoSadpManager();
        }
        return mInstance;
    }

    /**
     * A null interface becomes a RemoteException, so it ends in the same logged fallback as any
     * failed call.
     */
    private IInfoSadp service() throws RemoteException {
        IInfoSadp service = InfoManager.getInstance().getInfoSadp();
        if (service == null) {
            throw new RemoteException("info_service gave no IInfoSadp");
        }
        return service;
    }

    /**
     * On failure the result is ReturnCode.START_SADP_ERROR rather than -1.
     */
    public int startSadp(String password) {
        try {
            return service().startSadp(password);
        } catch (RemoteException e) {
            Log.e(TAG, "startSadp failed", e);
        }
        return ReturnCode.START_SADP_ERROR;
    }

    /**
     * Returns nothing, so a failed stop shows only in the log.
     */
    public void stopSadp() {
        try {
            service().stopSadp();
        } catch (RemoteException e) {
            Log.e(TAG, "stopSadp failed", e);
        }
    }

    /**
     * Falls back to ReturnCode.PASSWORD_VERIFIERS_ERROR when the call fails.
     */
    public int passwordVerifiers(String password) {
        try {
            return service().passwordVerifiers(password);
        } catch (RemoteException e) {
            Log.e(TAG, "passwordVerifiers failed", e);
        }
        return ReturnCode.PASSWORD_VERIFIERS_ERROR;
    }

    /**
     * Unlike the two calls above, its fallback is a plain -1.
     */
    public int modifyPassword(String password) {
        try {
            return service().modifyPassword(password);
        } catch (RemoteException e) {
            Log.e(TAG, "modifyPassword failed", e);
        }
        return -1;
    }

    /**
     * Here false covers both a false answer and a failed call.
     */
    public boolean isOnline() {
        try {
            return service().isOnline();
        } catch (RemoteException e) {
            Log.e(TAG, "isOnline failed", e);
        }
        return false;
    }

    public boolean isActivate() {
        try {
            return service().isActivate();
        } catch (RemoteException e) {
            Log.e(TAG, "isActivate failed", e);
        }
        return false;
    }

    public boolean recovery() {
        try {
            return service().recovery();
        } catch (RemoteException e) {
            Log.e(TAG, "recovery failed", e);
        }
        return false;
    }

    /**
     * Returns null when the call fails.
     */
    public String getPassword() {
        try {
            return service().getPassword();
        } catch (RemoteException e) {
            Log.e(TAG, "getPassword failed", e);
        }
        return null;
    }
}
