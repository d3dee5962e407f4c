/*
 * Forwards each system call to the board's IInfoSystem, fetched again through service(): logo,
 * power, ADB, storage paths, temperature protection and file-based replacements. Every method
 * catches only RemoteException and logs it under TAG. It then returns a fallback by result type:
 * -1 for int, false for boolean, null for String, List and config objects, and nothing for void.
 * No state is kept beyond the lazily created singleton, so calls may come in any order.
 */
package com.hikvision.dmb.system;

import android.os.HighAndLowConfig;
import android.os.IInfoSystem;
import android.os.RemoteException;
import android.util.Log;
import java.util.List;

import com.hikvision.dmb.InfoManager;

/**
 * Reaches the board's system functions through InfoManager. A missing info_service throws from
 * InfoManager, as the app's board probe expects; a failing call is logged and the method gives -1,
 * false or null.
 */
public class InfoSystemManager {
    private static final String TAG = "InfoSystemManager";
    /**
     * Built on the first getInstance call; getInstance is synchronized, so concurrent first calls
     * get one instance.
     */
    private static InfoSystemManager mInstance;

    private InfoSystemManager() {
    }

    public static synchronized InfoSystemManager getInstance() {
        if (mInstance == null) {
            mInstance = new InfoSystemManager();
        }
        return mInstance;
    }

    /**
     * Turns a null IInfoSystem into a RemoteException, so it takes the same logged fallback path
     * as a failed call instead of a NullPointerException in the caller.
     */
    private IInfoSystem service() throws RemoteException {
        IInfoSystem service = InfoManager.getInstance().getInfoSystem();
        if (service == null) {
            throw new RemoteException("info_service gave no IInfoSystem");
        }
        return service;
    }

    /**
     * Both the status passed in and the code returned are the service's own ints; -1 also marks a
     * failed call.
     */
    public int setLogo(int logoStatus) {
        try {
            return service().setLogo(logoStatus);
        } catch (RemoteException e) {
            Log.e(TAG, "setLogo failed", e);
        }
        return -1;
    }

    public int getLogoStatus() {
        try {
            return service().getLogoStatus();
        } catch (RemoteException e) {
            Log.e(TAG, "getLogoStatus failed", e);
        }
        return -1;
    }

    /**
     * Void, so if the call fails the caller is not told; only the log shows it.
     */
    public void shutdown() {
        try {
            service().shutdown();
        } catch (RemoteException e) {
            Log.e(TAG, "shutdown failed", e);
        }
    }

    /**
     * As with shutdown, a failure is only logged.
     */
    public void reboot() {
        try {
            service().reboot();
        } catch (RemoteException e) {
            Log.e(TAG, "reboot failed", e);
        }
    }

    /**
     * The command string goes to the service unchanged; the int is the service's result, or -1
     * when the call could not be made.
     */
    public int execCommand(String cmd) {
        try {
            return service().execCommand(cmd);
        } catch (RemoteException e) {
            Log.e(TAG, "execCommand failed", e);
        }
        return -1;
    }

    /**
     * This and the other String getters return null when the call fails.
     */
    public String getMotherboardType() {
        try {
            return service().getMotherboardType();
        } catch (RemoteException e) {
            Log.e(TAG, "getMotherboardType failed", e);
        }
        return null;
    }

    public String getHardwareInfo() {
        try {
            return service().getHardwareInfo();
        } catch (RemoteException e) {
            Log.e(TAG, "getHardwareInfo failed", e);
        }
        return null;
    }

    public String getSystemVersion() {
        try {
            return service().getSystemVersion();
        } catch (RemoteException e) {
            Log.e(TAG, "getSystemVersion failed", e);
        }
        return null;
    }

    public String getDeviceType() {
        try {
            return service().getDeviceType();
        } catch (RemoteException e) {
            Log.e(TAG, "getDeviceType failed", e);
        }
        return null;
    }

    public String getSerialNumber() {
        try {
            return service().getSerialNumber();
        } catch (RemoteException e) {
            Log.e(TAG, "getSerialNumber failed", e);
        }
        return null;
    }

    public String getBuildDesc() {
        try {
            return service().getBuildDesc();
        } catch (RemoteException e) {
            Log.e(TAG, "getBuildDesc failed", e);
        }
        return null;
    }

    /**
     * Returns -1 on failure; any status the service gives is passed through unchanged.
     */
    public int getAdbStatus() {
        try {
            return service().getAdbStatus();
        } catch (RemoteException e) {
            Log.e(TAG, "getAdbStatus failed", e);
        }
        return -1;
    }

    /**
     * Returns nothing, so a failure is seen only in the log.
     */
    public void openAdb() {
        try {
            service().openAdb();
        } catch (RemoteException e) {
            Log.e(TAG, "openAdb failed", e);
        }
    }

    public void closeAdb() {
        try {
            service().closeAdb();
        } catch (RemoteException e) {
            Log.e(TAG, "closeAdb failed", e);
        }
    }

    public String getUpgradeDirectory() {
        try {
            return service().getUpgradeDirectory();
        } catch (RemoteException e) {
            Log.e(TAG, "getUpgradeDirectory failed", e);
        }
        return null;
    }

    public String getTemperature() {
        try {
            return service().getTemperature();
        } catch (RemoteException e) {
            Log.e(TAG, "getTemperature failed", e);
        }
        return null;
    }

    public String getMcuVersion() {
        try {
            return service().getMcuVersion();
        } catch (RemoteException e) {
            Log.e(TAG, "getMcuVersion failed", e);
        }
        return null;
    }

    /**
     * Returns false both when the service answers false and when the call fails.
     */
    public boolean isExistMcu() {
        try {
            return service().isExistMcu();
        } catch (RemoteException e) {
            Log.e(TAG, "isExistMcu failed", e);
        }
        return false;
    }

    public String getSdPath() {
        try {
            return service().getSdPath();
        } catch (RemoteException e) {
            Log.e(TAG, "getSdPath failed", e);
        }
        return null;
    }

    /**
     * Returns null on failure, so a caller can tell it from an empty list the service returns.
     */
    public List<String> getUsbPath() {
        try {
            return service().getUsbPath();
        } catch (RemoteException e) {
            Log.e(TAG, "getUsbPath failed", e);
        }
        return null;
    }

    public String getVerificationCode() {
        try {
            return service().getVerificationCode();
        } catch (RemoteException e) {
            Log.e(TAG, "getVerificationCode failed", e);
        }
        return null;
    }

    /**
     * Returns null on failure; otherwise the config object the service returns.
     */
    public HighAndLowConfig getTemperatureProtect() {
        try {
            return service().getTemperatureProtect();
        } catch (RemoteException e) {
            Log.e(TAG, "getTemperatureProtect failed", e);
        }
        return null;
    }

    /**
     * The config is handed over as given, with no null check here.
     */
    public int updateTemperatureProtect(HighAndLowConfig config) {
        try {
            return service().updateTemperatureProtect(config);
        } catch (RemoteException e) {
            Log.e(TAG, "updateTemperatureProtect failed", e);
        }
        return -1;
    }

    /**
     * replaceLogo, replaceConfigLvds and setSecAll each pass a path string unchanged and return
     * the service's code, or -1.
     */
    public int replaceLogo(String path) {
        try {
            return service().replaceLogo(path);
        } catch (RemoteException e) {
            Log.e(TAG, "replaceLogo failed", e);
        }
        return -1;
    }

    public int replaceConfigLvds(String path) {
        try {
            return service().replaceConfigLvds(path);
        } catch (RemoteException e) {
            Log.e(TAG, "replaceConfigLvds failed", e);
        }
        return -1;
    }

    public int setSecAll(String path) {
        try {
            return service().setSecAll(path);
        } catch (RemoteException e) {
            Log.e(TAG, "setSecAll failed", e);
        }
        return -1;
    }

    /**
     * Returns false also when the call fails, so a caller cannot tell that from a false answer.
     */
    public boolean isShutDown() {
        try {
            return service().isShutDown();
        } catch (RemoteException e) {
            Log.e(TAG, "isShutDown failed", e);
        }
        return false;
    }
}
