/*
 * Wraps each display call of the board service the same way: get the IInfoDisplay through
 * service(), forward the arguments unchanged, and on RemoteException log under TAG and return a
 * fixed fallback. The methods share no state beyond the lazily created singleton, and none needs a
 * particular call order.
 */
package com.hikvision.dmb.display;

import android.os.AutoBackLightConfig;
import android.os.IInfoDisplay;
import android.os.RemoteException;
import android.util.Log;

import com.hikvision.dmb.InfoManager;

/**
 * Reaches the board's display functions through InfoManager. A missing info_service throws from
 * InfoManager, as the app's board probe expects; a failing call is logged and the method gives -1
 * or null.
 */
public class InfoDisplayManager {
    private static final String TAG = "InfoDisplayManager";
    /**
     * Created on the first getInstance call and kept for the process; the class holds no other
     * state.
     */
    private static InfoDisplayManager mInstance;

    private InfoDisplayManager() {
    }

    /**
     * Synchronized so two first callers cannot create two instances.
     */
    public static synchronized InfoDisplayManager getInstance() {
        if (mInstance == null) {
            mInstance = new InfoDisplayManager();
        }
        return mInstance;
    }

    /**
     * Asks InfoManager again on every call, and nothing is cached here. A null answer becomes a
     * RemoteException, so each caller's catch logs it and returns its fallback like any other
     * failed call.
     */
    private IInfoDisplay service() throws RemoteException {
        IInfoDisplay service = InfoManager.getInstance().getInfoDisplay();
        if (service == null) {
            throw new RemoteException("info_service gave no IInfoDisplay");
        }
        return service;
    }

    /**
     * Only RemoteException is caught; anything else the service throws passes to the caller.
     */
    public int getInputSource() {
        try {
            return service().getInputSource();
        } catch (RemoteException e) {
            Log.e(TAG, "getInputSource failed", e);
        }
        // -1 marks a failed call here, but a caller cannot tell it apart from the service itself
        // answering -1.
        return -1;
    }

    /**
     * Returns nothing, so a failure shows only in the log.
     */
    public void setInputSource(int sourceEnum) {
        try {
            service().setInputSource(sourceEnum);
        } catch (RemoteException e) {
            Log.e(TAG, "setInputSource failed", e);
        }
    }

    public int getBacklightValue() {
        try {
            return service().getBacklightValue();
        } catch (RemoteException e) {
            Log.e(TAG, "getBacklightValue failed", e);
        }
        return -1;
    }

    /**
     * Returns the service's own result code, or -1 when the call could not be made.
     */
    public int setBacklightValue(int value) {
        try {
            return service().setBacklightValue(value);
        } catch (RemoteException e) {
            Log.e(TAG, "setBacklightValue failed", e);
        }
        return -1;
    }

    public void disableBacklight() {
        try {
            service().disableBacklight();
        } catch (RemoteException e) {
            Log.e(TAG, "disableBacklight failed", e);
        }
    }

    public void enableBacklight() {
        try {
            service().enableBacklight();
        } catch (RemoteException e) {
            Log.e(TAG, "enableBacklight failed", e);
        }
    }

    public int getScreenType() {
        try {
            return service().getScreenType();
        } catch (RemoteException e) {
            Log.e(TAG, "getScreenType failed", e);
        }
        return -1;
    }

    public int setScreenType(int type) {
        try {
            return service().setScreenType(type);
        } catch (RemoteException e) {
            Log.e(TAG, "setScreenType failed", e);
        }
        return -1;
    }

    public int getScreenPolar() {
        try {
            return service().getScreenPolar();
        } catch (RemoteException e) {
            Log.e(TAG, "getScreenPolar failed", e);
        }
        return -1;
    }

    public int setScreenPolar(int polar) {
        try {
            return service().setScreenPolar(polar);
        } catch (RemoteException e) {
            Log.e(TAG, "setScreenPolar failed", e);
        }
        return -1;
    }

    /**
     * The int is passed through unchanged; no mapping to degrees is done here.
     */
    public int getScreenRotate() {
        try {
            return service().getScreenRotate();
        } catch (RemoteException e) {
            Log.e(TAG, "getScreenRotate failed", e);
        }
        return -1;
    }

    public int setScreenRotate(int rotate) {
        try {
            return service().setScreenRotate(rotate);
        } catch (RemoteException e) {
            Log.e(TAG, "setScreenRotate failed", e);
        }
        return -1;
    }

    /**
     * The config object goes to the service as given, with no null check here.
     */
    public int updateAutoBackLight(AutoBackLightConfig autoBL) {
        try {
            return service().updateAutoBackLight(autoBL);
        } catch (RemoteException e) {
            Log.e(TAG, "updateAutoBackLight failed", e);
        }
        return -1;
    }

    /**
     * Returns null on failure, so callers must check it before reading fields.
     */
    public AutoBackLightConfig getAutoBackLight() {
        try {
            return service().getAutoBackLight();
        } catch (RemoteException e) {
            Log.e(TAG, "getAutoBackLight failed", e);
        }
        return null;
    }

    public int getLightSense() {
        try {
            return service().getLightSense();
        } catch (RemoteException e) {
            Log.e(TAG, "getLightSense failed", e);
        }
        return -1;
    }
}
