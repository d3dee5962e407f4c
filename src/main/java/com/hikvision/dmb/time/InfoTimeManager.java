/*
 * Forwards the time and power-schedule calls to the board's IInfoTime, fetched again through
 * service(). On RemoteException each method logs and returns -1, false or null by result type. The
 * long getters also use -1 as their failure value.
 */
package com.hikvision.dmb.time;

import android.os.IInfoTime;
import android.os.RemoteException;
import android.os.TimeSwitchConfig;
import android.util.Log;

import com.hikvision.dmb.InfoManager;

/**
 * Reaches the board's time functions through InfoManager. A missing info_service throws from
 * InfoManager, as the app's board probe expects; a failing call is logged and the method gives -1,
 * false or null.
 */
public class InfoTimeManager {
    private static final String TAG = "InfoTimeManager";
    private static InfoTimeManager mInstance;

    private InfoTimeManager() {
    }

    public static synchronized InfoTimeManager getInstance() {
        if (mInstance == null) {
            mInstance = new InfoTimeManager();
        }
        return mInstance;
    }

    /**
     * A null interface is raised as a RemoteException, so it ends in the logged fallback rather
     * than a NullPointerException.
     */
    private IInfoTime service() throws RemoteException {
        IInfoTime service = InfoManager.getInstance().getInfoTime();
        if (service == null) {
            throw new RemoteException("info_service gave no IInfoTime");
        }
        return service;
    }

    /**
     * The long is passed to the service unchanged; no unit or zone conversion happens here.
     */
    public int setTime(long time) {
        try {
            return service().setTime(time);
        } catch (RemoteException e) {
            Log.e(TAG, "setTime failed", e);
        }
        return -1;
    }

    /**
     * Both times go to the service in one call, on-time first and off-time second, unconverted.
     */
    public int setTimeSwitch(long onTime, long offTime) {
        try {
            return service().setTimeSwitch(onTime, offTime);
        } catch (RemoteException e) {
            Log.e(TAG, "setTimeSwitch failed", e);
        }
        return -1;
    }

    /**
     * Here false covers both a false answer and a failed call.
     */
    public boolean clearPlan() {
        try {
            return service().clearPlan();
        } catch (RemoteException e) {
            Log.e(TAG, "clearPlan failed", e);
        }
        return false;
    }

    /**
     * Returns -1 when the call fails; otherwise the service's long as is.
     */
    public long getSetOffTime() {
        try {
            return service().getSetOffTime();
        } catch (RemoteException e) {
            Log.e(TAG, "getSetOffTime failed", e);
        }
        return -1;
    }

    public long getSetOnTime() {
        try {
            return service().getSetOnTime();
        } catch (RemoteException e) {
            Log.e(TAG, "getSetOnTime failed", e);
        }
        return -1;
    }

    public long getRtcTime() {
        try {
            return service().getRtcTime();
        } catch (RemoteException e) {
            Log.e(TAG, "getRtcTime failed", e);
        }
        return -1;
    }

    /**
     * Returns null on failure, so callers must check it before reading it.
     */
    public TimeSwitchConfig getTimeSwitch() {
        try {
            return service().getTimeSwitch();
        } catch (RemoteException e) {
            Log.e(TAG, "getTimeSwitch failed", e);
        }
        return null;
    }
}
