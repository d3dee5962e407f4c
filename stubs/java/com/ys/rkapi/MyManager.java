// Stands in for the ZH board's system API (com.ys.rkapi.MyManager): it keeps the power-on and
// power-off times it is given ({year, month, day, hour, minute}, null when cleared), whether it was
// told to reboot or light the backlight, and the APKs it installed (when the file is there).
package com.ys.rkapi;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyManager {
    private static MyManager sInstance;

    public int[] powerOnTime = null;
    public int[] powerOffTime = null;
    public boolean backLightOn = true;
    public boolean rebooted = false;
    public final List<String> installed = new ArrayList<>();

    public static synchronized MyManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MyManager();
        }
        return sInstance;
    }

    public synchronized void reboot() {
        rebooted = true;
    }

    public synchronized void turnOnBackLight() {
        backLightOn = true;
    }

    public synchronized void setPowerOnOff(int[] on, int[] off) {
        powerOnTime = on.clone();
        powerOffTime = off.clone();
    }

    public synchronized void clearPowerOnOffTime() {
        powerOnTime = null;
        powerOffTime = null;
    }

    public synchronized boolean silentInstallApk(String apkPath) {
        if (!new File(apkPath).isFile()) {
            return false;
        }
        installed.add(apkPath);
        return true;
    }
}
