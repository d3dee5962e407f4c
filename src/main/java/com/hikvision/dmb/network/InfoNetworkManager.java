/*
 * Forwards the three network calls to the board's IInfoNetwork, fetched again through service() on
 * each call. Any RemoteException is turned into a log entry and a fallback value.
 */
package com.hikvision.dmb.network;

import android.os.EthernetConfig;
import android.os.IInfoNetwork;
import android.os.RemoteException;
import android.util.Log;

import com.hikvision.dmb.InfoManager;

/**
 * Reaches the board's network settings through InfoManager. A missing info_service throws from
 * InfoManager, as the app's board probe expects; a failing call is logged and the method gives -1
 * or null.
 */
public class InfoNetworkManager {
    private static final String TAG = "InfoNetworkManager";
    private static InfoNetworkManager mInstance;

    private InfoNetworkManager() {
    }

    public static synchronized InfoNetworkManager getInstance() {
        if (mInstance == null) {
            mInstance = new InfoNetworkManager();
        }
        return mInstance;
    }

    /**
     * A null interface becomes a RemoteException, so it takes the same logged fallback path as a
     * failed call.
     */
    private IInfoNetwork service() throws RemoteException {
        IInfoNetwork service = InfoManager.getInstance().getInfoNetwork();
        if (service == null) {
            throw new RemoteException("info_service gave no IInfoNetwork");
        }
        return service;
    }

    /**
     * Returns null on failure, so callers must check it before reading the config.
     */
    public EthernetConfig getSavedConfig() {
        try {
            return service().getSavedConfig();
        } catch (RemoteException e) {
            Log.e(TAG, "getSavedConfig failed", e);
        }
        return null;
    }

    /**
     * Returns the service's result code, or -1 when the call could not be made.
     */
    public int updateDevInfo(EthernetConfig config) {
        try {
            return service().updateDevInfo(config);
        } catch (RemoteException e) {
            Log.e(TAG, "updateDevInfo failed", e);
        }
        return -1;
    }

    /**
     * Returns the service's string as is, or null on failure.
     */
    public String getOptimalIp() {
        try {
            return service().getOptimalIp();
        } catch (RemoteException e) {
            Log.e(TAG, "getOptimalIp failed", e);
        }
        return null;
    }
}
