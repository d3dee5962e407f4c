// Stands in for the DG board's "fenvinor" service type before Android 10
// (cn.fenvinor.android.FenvinorSupport). FenvinorTech uses it only below API 29, which this
// SDK 35 host never runs, so it only declares the members FenvinorTech calls.
package cn.fenvinor.android;

public abstract class FenvinorSupport {
    public abstract int getApiVersion();

    public abstract String getAndroidVersion();

    public abstract String getKernelVersion();

    public abstract String getFirmwareVersion();

    public abstract String getDeviceModel();

    public abstract String getDeviceID();

    public abstract String getEthMac();

    public abstract String getWifiMac();

    public abstract boolean setEthIpConfig(IpConfig config);

    public abstract IpConfig getEthIpConfig();

    public abstract String getInternalSdPath();

    public abstract String getExternalSdPath();

    public abstract String getUsbStoragePath();

    public abstract long getTotalMemory();

    public abstract long getAvailableMemory();

    public abstract void setBrightness(int value);

    public abstract int getBrightness();

    public abstract void setSystemTime(long time);

    public abstract void setSystemTimeZone(String timeZone);

    public abstract void shutdown();

    public abstract void reboot();

    public abstract boolean alarmPowerOn(int delaySeconds);

    public abstract int getDisplayDensity();

    public abstract boolean setDisplayDensity(int density);

    public abstract int getScreenRotation();

    public abstract boolean setScreenRotation(int angle);

    public abstract int getCameraRotation();

    public abstract boolean setCameraRotation(int angle);

    public abstract boolean screenCapture(String savePath);

    public abstract void showNavigationBar(boolean show);

    public abstract void showStatusBar(boolean show);

    public abstract boolean install(String apkPath);

    public abstract boolean uninstall(String packageName);

    public abstract String suExec(String... cmds);
}
