/*
 * Gives one API over a device-support system service whose Java type depends on the Android
 * release. The constructor fetches the service and casts it to one of two types based on the
 * static SDK flag. Every method checks that same flag to pick the one field that was set. IP
 * settings are copied field by field between this package's IpConfig and the service's own
 * IpConfig class. Brightness is the one exception: on model "972S" it goes through
 * SystemControlManager's backlight calls instead of the service.
 */
package cn.fenvinor.toolkit;

import android.content.Context;
import android.os.Build;

import com.droidlogic.app.SystemControlManager;

public class FenvinorTech {

	private final Context mContext;
	/**
	 * Only one of the two service fields is ever assigned, and the other stays null. Every method
	 * must therefore branch on NEW_SDK_VERSION exactly as the constructor did.
	 */
	private cn.fenvinor.android.FenvinorSupport mSupport_v;  //api < 29[ < android 10 ]
	private android.fenvinor.FenvinorSupport mSupport;       //api >= 29[ >= android 10 ]
	/**
	 * Static, so it is evaluated once when the class loads and cannot differ between the
	 * constructor and later calls.
	 */
	private static final boolean NEW_SDK_VERSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q; // api = 29[>= android 10]

	/**
	 * The cast is chosen by the same flag the methods use later, so the field each method reads is
	 * the one assigned here.
	 */
	public FenvinorTech(Context context) {
		mContext = context;
		if (NEW_SDK_VERSION){
		    mSupport = (android.fenvinor.FenvinorSupport)mContext.getSystemService("fenvinor");
        }else {
		    mSupport_v = (cn.fenvinor.android.FenvinorSupport)mContext.getSystemService("fenvinor");
        }
	}


	public int getApiVersion() {
		// The plain getters and setters below follow this pattern: the ternary on NEW_SDK_VERSION
		// forwards the call to whichever service field is non-null and returns its result
		// unchanged.
		return NEW_SDK_VERSION? mSupport.getApiVersion():mSupport_v.getApiVersion();
	}

	public String getAndroidVersion() {
        return NEW_SDK_VERSION? mSupport.getAndroidVersion():mSupport_v.getAndroidVersion();
	}

	public String getKernelVersion() {
        return NEW_SDK_VERSION? mSupport.getKernelVersion():mSupport_v.getKernelVersion();
	}

	public String getFirmwareVersion() {
        return NEW_SDK_VERSION? mSupport.getFirmwareVersion():mSupport_v.getFirmwareVersion();
	}

	public String getDeviceModel() {
        return NEW_SDK_VERSION? mSupport.getDeviceModel():mSupport_v.getDeviceModel();
	}

	public String getDeviceID() {
        return NEW_SDK_VERSION? mSupport.getDeviceID():mSupport_v.getDeviceID();
	}

	public String getEthMac() {
        return NEW_SDK_VERSION? mSupport.getEthMac():mSupport_v.getEthMac();
	}

	public String getWifiMac() {
        return NEW_SDK_VERSION? mSupport.getWifiMac():mSupport_v.getWifiMac();
	}

	/**
	 * Builds a static (dhcp false) config from the four arguments. dns2 is never assigned here, so
	 * it keeps whatever default the service's IpConfig class gives it; use setEthIpConfig to set
	 * it.
	 */
	public boolean setEthStaticIp(String ip,String mask,String gateway,String dns1) {
        if (NEW_SDK_VERSION){
            android.fenvinor.IpConfig config = new android.fenvinor.IpConfig();
            config.dhcp = false;
            config.ip = ip;
            config.mask = mask;
            config.gateway = gateway;
            config.dns1 = dns1;
            return mSupport.setEthIpConfig(config);
        }else {
            cn.fenvinor.android.IpConfig config = new cn.fenvinor.android.IpConfig();
            config.dhcp = false;
            config.ip = ip;
            config.mask = mask;
            config.gateway = gateway;
            config.dns1 = dns1;
            return mSupport_v.setEthIpConfig(config);
        }
	}

	/**
	 * Only dhcp is set to true. The address fields are left unassigned because DHCP supplies them.
	 */
	public boolean setEthDhcpMode() {
        if (NEW_SDK_VERSION){
            android.fenvinor.IpConfig config = new android.fenvinor.IpConfig();
            config.dhcp = true;
            return mSupport.setEthIpConfig(config);
        }else {
            cn.fenvinor.android.IpConfig config = new cn.fenvinor.android.IpConfig();
            config.dhcp = true;
            return mSupport_v.setEthIpConfig(config);
        }
	}

	/**
	 * Unlike setEthStaticIp, this copies all six fields, dns2 included, from the caller's config
	 * into the service's type.
	 */
	public boolean setEthIpConfig(IpConfig ipConfig) {
        if (NEW_SDK_VERSION){
            android.fenvinor.IpConfig config = new android.fenvinor.IpConfig();
            config.dhcp = ipConfig.dhcp;
            config.ip = ipConfig.ip;
            config.mask = ipConfig.mask;
            config.gateway = ipConfig.gateway;
            config.dns1 = ipConfig.dns1;
            config.dns2 = ipConfig.dns2;
            return mSupport.setEthIpConfig(config);
        }else {
            cn.fenvinor.android.IpConfig config = new cn.fenvinor.android.IpConfig();
            config.dhcp = ipConfig.dhcp;
            config.ip = ipConfig.ip;
            config.mask = ipConfig.mask;
            config.gateway = ipConfig.gateway;
            config.dns1 = ipConfig.dns1;
            config.dns2 = ipConfig.dns2;
            return mSupport_v.setEthIpConfig(config);
        }
	}

	/**
	 * Returns a new IpConfig of this package, copied from the service's reply, so callers never
	 * see the release-specific type.
	 */
	public IpConfig getEthIpConfig() {
		IpConfig ipConfig = new IpConfig();
		if (NEW_SDK_VERSION){
            android.fenvinor.IpConfig config = mSupport.getEthIpConfig();
            ipConfig.dhcp = config.dhcp;
            ipConfig.ip = config.ip;
            ipConfig.mask = config.mask;
            ipConfig.gateway = config.gateway;
            ipConfig.dns1 = config.dns1;
            ipConfig.dns2 = config.dns2;
            return ipConfig;
        }else {
            cn.fenvinor.android.IpConfig config = mSupport_v.getEthIpConfig();
            ipConfig.dhcp = config.dhcp;
            ipConfig.ip = config.ip;
            ipConfig.mask = config.mask;
            ipConfig.gateway = config.gateway;
            ipConfig.dns1 = config.dns1;
            ipConfig.dns2 = config.dns2;
            return ipConfig;
        }
	}

	public String getInternalSdPath() {
		return NEW_SDK_VERSION? mSupport.getInternalSdPath():mSupport_v.getInternalSdPath();
	}

	public String getExternalSdPath() {
		return NEW_SDK_VERSION? mSupport.getExternalSdPath():mSupport_v.getExternalSdPath();
	}

	public String getUsbStoragePath() {
		return NEW_SDK_VERSION? mSupport.getUsbStoragePath():mSupport_v.getUsbStoragePath();
	}

	public long getTotalMemory() {
		return NEW_SDK_VERSION? mSupport.getTotalMemory():mSupport_v.getTotalMemory();
	}

	public long getAvailableMemory() {
		return NEW_SDK_VERSION? mSupport.getAvailableMemory():mSupport_v.getAvailableMemory();
	}

	/**
	 * On model "972S" the value is clamped to 0..100 before SetBacklight (for example 150 becomes
	 * 100 and -5 becomes 0), and 1 is passed as the second argument. Other models pass the value
	 * to the service unclamped. The model check queries the service on every call.
	 */
	public void setBrightness(int value) {
		if ("972S".equals(getDeviceModel())) {
			if (value < 0)
				value = 0;
			else if (value > 100)
				value = 100;
			SystemControlManager.getInstance().SetBacklight(value, 1);
		} else {
            if (NEW_SDK_VERSION){
			    mSupport.setBrightness(value);
            }else {
                mSupport_v.setBrightness(value);
            }
		}
	}

	/**
	 * Reads from the same source that setBrightness writes to for this model, so a set followed by
	 * a get stays consistent.
	 */
	public int getBrightness() {
		if ("972S".equals(getDeviceModel())) {
			return SystemControlManager.getInstance().GetBacklight();
		} else {
            return NEW_SDK_VERSION?mSupport.getBrightness():mSupport_v.getBrightness();
		}
	}

	public void setSystemTime(long time) {
        if (NEW_SDK_VERSION){
		    mSupport.setSystemTime(time);
        }else {
            mSupport_v.setSystemTime(time);
        }
	}

	public void setSystemTimeZone(String timeZone) {
        if (NEW_SDK_VERSION) {
            mSupport.setSystemTimeZone(timeZone);
        }else {
            mSupport_v.setSystemTimeZone(timeZone);
        }
	}

	public void shutdown() {
        if (NEW_SDK_VERSION){
		    mSupport.shutdown();
        }else {
            mSupport_v.shutdown();
        }
	}

	public void reboot() {
        if (NEW_SDK_VERSION){
		    mSupport.reboot();
        }else {
            mSupport_v.reboot();
        }
	}

	public boolean alarmPowerOn(int delaySeconds) {
        return NEW_SDK_VERSION? mSupport.alarmPowerOn(delaySeconds):mSupport_v.alarmPowerOn(delaySeconds);
	}

	public int getDisplayDensity() {
        return NEW_SDK_VERSION? mSupport.getDisplayDensity():mSupport_v.getDisplayDensity();
	}

	public boolean setDisplayDensity(int density){
        return NEW_SDK_VERSION? mSupport.setDisplayDensity(density):mSupport_v.setDisplayDensity(density);
	}

	public int getScreenRotation() {
        return NEW_SDK_VERSION? mSupport.getScreenRotation():mSupport_v.getScreenRotation();
	}

	public boolean setScreenRotation(int angle) {
        return NEW_SDK_VERSION? mSupport.setScreenRotation(angle):mSupport_v.setScreenRotation(angle);
	}

	public int getCameraRotation() {
        return NEW_SDK_VERSION? mSupport.getCameraRotation():mSupport_v.getCameraRotation();
	}

	public boolean setCameraRotation(int angle) {
        return NEW_SDK_VERSION? mSupport.setCameraRotation(angle):mSupport_v.setCameraRotation(angle);
	}

	public boolean screenCapture(String savePath) {
        return NEW_SDK_VERSION? mSupport.screenCapture(savePath):mSupport_v.screenCapture(savePath);
	}

	public void showNavigationBar(boolean show){
        if (NEW_SDK_VERSION){
		    mSupport.showNavigationBar(show);
        }else {
            mSupport_v.showNavigationBar(show);
        }
	}

	public void showStatusBar(boolean show){
        if (NEW_SDK_VERSION){
            mSupport.showStatusBar(show);
        }else {
            mSupport_v.showStatusBar(show);
        }
	}

	public boolean install(String apkPath){
        return NEW_SDK_VERSION?mSupport.install(apkPath):mSupport_v.install(apkPath);
    }
    
    public boolean uninstall(String packageName){
        return NEW_SDK_VERSION?mSupport.uninstall(packageName):mSupport_v.uninstall(packageName);
    }

    /**
     * The varargs commands reach the service as a single String array; the return value is
     * whatever string the service produces.
     */
    public String suExec(String... cmds){
        return NEW_SDK_VERSION? mSupport.suExec(cmds):mSupport_v.suExec(cmds);
    }
}
