// Stands in for the DG board's "fenvinor" system service (android.fenvinor.FenvinorSupport, Android
// 10 and later), which the host registers under that name. It answers device facts from the
// Android it runs on, keeps what it is told (network settings, density, rotations, bars, the timed
// power-on, installs, shutdown and reboot; the host reads these fields), and sets brightness, time
// and time zone through Android. There is no screen to capture and no su here.
package android.fenvinor;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

public class FenvinorSupport {
    private final Context mContext;
    private IpConfig mEthIpConfig = new IpConfig();
    private int mDisplayDensity;
    private int mScreenRotation;
    private int mCameraRotation;

    public boolean navigationBarShown = true;
    public boolean statusBarShown = true;
    /** Seconds from the call to the timed power-on; 0 when none is set. */
    public int alarmPowerOnSeconds = 0;
    public final List<String> installed = new ArrayList<>();
    public final List<String> uninstalled = new ArrayList<>();
    public boolean shutDown = false;
    public boolean rebooted = false;

    public FenvinorSupport(Context context) {
        mContext = context;
        mEthIpConfig.dhcp = true;
        mDisplayDensity = context.getResources().getDisplayMetrics().densityDpi;
    }

    public int getApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getKernelVersion() {
        return System.getProperty("os.version");
    }

    public String getFirmwareVersion() {
        return Build.DISPLAY;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceID() {
        return Build.SERIAL;
    }

    public String getEthMac() {
        return mac("eth0");
    }

    public String getWifiMac() {
        return mac("wlan0");
    }

    public synchronized boolean setEthIpConfig(IpConfig config) {
        mEthIpConfig = config;
        return true;
    }

    public synchronized IpConfig getEthIpConfig() {
        return mEthIpConfig;
    }

    public String getInternalSdPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public String getExternalSdPath() {
        return null;
    }

    public String getUsbStoragePath() {
        return null;
    }

    public long getTotalMemory() {
        return memoryInfo().totalMem;
    }

    public long getAvailableMemory() {
        return memoryInfo().availMem;
    }

    public void setBrightness(int value) {
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
    }

    public int getBrightness() {
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    public void setSystemTime(long time) {
        SystemClock.setCurrentTimeMillis(time);
    }

    public void setSystemTimeZone(String timeZone) {
        ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).setTimeZone(timeZone);
    }

    public synchronized void shutdown() {
        shutDown = true;
    }

    public synchronized void reboot() {
        rebooted = true;
    }

    public synchronized boolean alarmPowerOn(int delaySeconds) {
        alarmPowerOnSeconds = delaySeconds;
        return true;
    }

    public synchronized int getDisplayDensity() {
        return mDisplayDensity;
    }

    public synchronized boolean setDisplayDensity(int density) {
        mDisplayDensity = density;
        return true;
    }

    public synchronized int getScreenRotation() {
        return mScreenRotation;
    }

    public synchronized boolean setScreenRotation(int angle) {
        mScreenRotation = angle;
        return true;
    }

    public synchronized int getCameraRotation() {
        return mCameraRotation;
    }

    public synchronized boolean setCameraRotation(int angle) {
        mCameraRotation = angle;
        return true;
    }

    public boolean screenCapture(String savePath) {
        return false;
    }

    public synchronized void showNavigationBar(boolean show) {
        navigationBarShown = show;
    }

    public synchronized void showStatusBar(boolean show) {
        statusBarShown = show;
    }

    /** Installs (keeps) the APK when the file is there. */
    public synchronized boolean install(String apkPath) {
        if (!new File(apkPath).isFile()) {
            return false;
        }
        installed.add(apkPath);
        return true;
    }

    public synchronized boolean uninstall(String packageName) {
        uninstalled.add(packageName);
        return true;
    }

    public String suExec(String... cmds) {
        return null;
    }

    private ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    private static String mac(String name) {
        try {
            NetworkInterface nif = NetworkInterface.getByName(name);
            byte[] mac = nif == null ? null : nif.getHardwareAddress();
            if (mac == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
