/*
 * Collects device, SIM and app facts for display and state checks. A lazily created singleton
 * reads the telephony values, Android ID, Wi-Fi MAC and network type once in findData, serves them
 * from fields, and reads them again only on onRefresh. getDeviceInfo joins those cached values
 * with live telephony and settings lookups into one multi-line report. Static helpers need no
 * instance: they read the Android ID and MAC directly, tell whether the app has gone to the
 * background using the method suited to the API level, return the app version name and code, and
 * check the manufacturer.
 */
package selmelia.classbrand.android.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.List;

/**
 * <p>描述：手机参数获取</p>
 */
public class DeviceUtils {
    /**
     * Keeps the Context of the first getInstance call; later calls return this same instance
     * whatever context they pass.
     */
    private static DeviceUtils instance;
    private String mIMEI;
    private String mSIM;
    public String UA = Build.MODEL;
    private String mMobileVersion;
    Context context;
    private String mNetType;
    private String mDeviceID;
    private String macIp;
    private String mNetwrokIso;
    private TelephonyManager telephonyManager = null;

    private DeviceUtils(Context context) {
        this.context = context;
        findData();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DeviceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceUtils(context);
        }
        return instance;
    }

    /**
     * 设备振动
     *
     * @param ms
     */
    public void Vibrate(Context context, long ms) {
        // Uses the context passed here, not the stored one; ms is the vibration length in
        // milliseconds.
        Vibrator vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vb.vibrate(ms);
    }

    public void onRefresh() {
        // Re-reads every cached value, including the TelephonyManager reference.
        findData();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMacIp(Context context) {
        // Reads the MAC of the current Wi-Fi connection through WifiManager on every call, unlike
        // the instance getter, which returns the value cached by findData.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo().getMacAddress();
    }

    //获取设备信息
    public String getDeviceInfo(){
    	// Each section ends with a newline. mMobileVersion is read from the field, while the call
    	// state, SIM state, operator, phone type and settings parts are queried live through the
    	// methods below.
    	StringBuffer buff=new StringBuffer();
    	buff.append("IMEI:");
    	buff.append(getImei());
    	buff.append("\n");
    	buff.append("SIM:");
    	buff.append(getSIM());
    	buff.append("\n");
    	buff.append("UA:");
    	buff.append(getUA());
    	buff.append("\n");
    	buff.append("MobileVersion:");
    	buff.append(mMobileVersion);
    	buff.append("\n");
    	buff.append(getCallState());
    	buff.append("\n");
    	buff.append("SIM_STATE: ");
    	buff.append(getSimState());
    	buff.append("\n");
    	buff.append("SIM: ");
    	buff.append(getSIM());
    	buff.append("\n");
    	buff.append(getSimOpertorName());
    	buff.append("\n");
    	//手机类型
    	buff.append(getPhoneType());
    	buff.append("\n");
    	buff.append(getPhoneSettings());
    	buff.append("\n");
    	return buff.toString();
    }

    /**
     * 判断手机SIM卡状态
     *
     * @return
     */
    public String getSimState() {
        // States not listed here fall to the same unknown label as SIM_STATE_UNKNOWN.
        int simState = telephonyManager.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_UNKNOWN:
                return "未知SIM状态_0";
            case TelephonyManager.SIM_STATE_ABSENT:
                return "没插SIM卡_1";
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                return "锁定SIM状态_需要用户的PIN码解锁_2";
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                return "锁定SIM状态_需要用户的PUK码解锁_3";
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return "锁定SIM状态_需要网络的PIN码解锁_4";
            case TelephonyManager.SIM_STATE_READY:
                return "就绪SIM状态_5";
            default:
                return "未知SIM状态_0";
        }
    }

    /**
     * 判断手机类型
     *
     * @return
     */
    public String getPhoneType() {
        // Phone types other than GSM and CDMA, for example SIP, get the same label as
        // PHONE_TYPE_NONE.
        int type = telephonyManager.getPhoneType();
        switch (type) {
            case TelephonyManager.PHONE_TYPE_NONE:
                return "PhoneType: 无信号_0";
            case TelephonyManager.PHONE_TYPE_GSM:
                return "PhoneType: GSM信号_1";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "PhoneType: CDMA信号_2";
            default:
                return "PhoneType: 无信号_0";
        }
    }

    /**
     * 获取sim卡运营商名称
     *
     * @return
     */
    public String getSimOpertorName() {
        //判断sim卡状态
        int simState = telephonyManager.getSimState();
        // Operator name, operator code and line number are read only when the SIM is ready; any
        // other state gives placeholder values and no phone line.
        if (simState == TelephonyManager.SIM_STATE_READY) {
            StringBuffer buf = new StringBuffer().append("SimOperatorName: ").append(telephonyManager.getSimOperatorName()).append("\n").append("SimOperator: ").append(telephonyManager.getSimOperator()).append("\n").append("Phone:").append(telephonyManager.getLine1Number());
            return buf.toString();
        } else {
            StringBuffer buf = new StringBuffer().append("SimOperatorName: ").append("未知").append("\n").append("SimOperator: ").append("未知");
            return buf.toString();
        }
    }

    public String getPhoneSettings() {
        StringBuffer buf = new StringBuffer();
        String bluetooth = Settings.Secure.getString(context.getContentResolver(), "bluetooth_on");//蓝牙
        buf.append("蓝牙:");
        // The Bluetooth setting counts as disabled only when it is exactly "0"; any other value is
        // reported as on.
        if (bluetooth.equals("0")) {
            buf.append("禁用");
        } else {
            buf.append("开启");
        }
        String wifi = Settings.Secure.getString(context.getContentResolver(), "wifi_on");//WIFI
        // The Wi-Fi and unknown-sources values are appended raw, so a missing setting shows as the
        // text null.
        buf.append("WIFI:").append(wifi);
        String nonMarketApps = Settings.Secure.getString(context.getContentResolver(), "install_non_market_apps");//未知来源应用安装
        buf.append("APP位置来源:").append(nonMarketApps);
        return buf.toString();
    }

    /**
     * 电话状态
     *
     * @return
     */
    public String getCallState() {
        int callstate = telephonyManager.getCallState();
        // Maps the three call states; any other value reports unknown.
        switch (callstate) {
            case TelephonyManager.CALL_STATE_IDLE:
                return "电话状态[CallState]: 挂断";
            case TelephonyManager.CALL_STATE_RINGING:
                return "电话状态[CallState]: 来电";
            case TelephonyManager.CALL_STATE_OFFHOOK:
                return "电话状态[CallState]: 接听";
            default:
                return "电话状态[CallState]: 未知";
        }
    }

    /**
     * 处理设备信息
     */
    private void findData() {
        // The TelephonyManager is kept as a field because getSimState, getPhoneType,
        // getSimOpertorName and getCallState query it live later.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mIMEI = telephonyManager.getDeviceId();
        mMobileVersion = telephonyManager.getDeviceSoftwareVersion();
        mNetwrokIso = telephonyManager.getNetworkCountryIso();
        mSIM = telephonyManager.getSimSerialNumber();

        mDeviceID = getDeviceId();
        macIp = getMacIp(context);
        try {
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, getActiveNetworkInfo returns null; the resulting exception
            // is caught, and mNetType keeps its previous value, which is null on the first run.
            mNetType = cm.getActiveNetworkInfo().getTypeName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备ID
     *
     * @return
     */
    private String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return 国家代码（ISO）
     */
    public String getNetwrokIso() {
        return mNetwrokIso;
    }

    /**
     * @return 设备ID
     */
    public String getmDeviceID() {
        return mDeviceID;
    }

    /**
     * @return 网络类型
     */
    public String getNetType() {
        return mNetType;
    }

    /**
     * @return IMEI设备号
     */
    public String getImei() {
        return mIMEI;
    }

    /**
     * @return SIM卡号
     */
    public String getSIM() {
        return mSIM;
    }

    /**
     * @return 设备名称
     */
    public String getUA() {
        return UA;
    }

    /**
     * @return 设备当地Mac_IP
     */
    public String getMacIp() {
        return macIp;
    }

    /**
     * 判断应用是否已转到后台
     *
     * @param context
     * @return
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Lollipop on, the process-state check is used; older versions compare the top task's
        // package instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return isBackgroundByProcessState(am, context);
        } else {
            return isBackgroundByTopTask(am, context);
        }
    }


    private static final boolean isBackgroundByTopTask(ActivityManager am, Context context) {
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // An empty task list counts as foreground. Otherwise the app is in the background whenever
        // the top activity of the first task belongs to another package.
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }


    private static final boolean isBackgroundByProcessState(ActivityManager am, Context context) {
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
        Field field = null;
        try {
            // processState is read by reflection. If the lookup fails, field stays null, getInt
            // throws inside the try, state stays null, and no process can match.
            field = RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
        }
        for (ActivityManager.RunningAppProcessInfo app : appList) {
            // Only a foreground process with reason code REASON_UNKNOWN is examined further.
            if (app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && app.importanceReasonCode == RunningAppProcessInfo.REASON_UNKNOWN) {
                Integer state = null;
                try {
                    state = field.getInt(app);
                } catch (Exception e) {
                }
                // 2：进程处于顶层（PROCESS_STATE_TOP）
                if (state != null && state == 2) {
                    // Returning false needs this package's own process to be foreground and in
                    // state 2; if none qualifies, the app counts as in the background.
                    if (app.processName.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 获取应用版本名
     * @param context
     * @return
     */
    public static String getAppVersion(Context context){
        PackageManager packageManager = context.getPackageManager();
        // Returns the empty string if the package lookup fails.
        String version = "";
        try {
            version = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取应用版本号
     * @param context
     * @return
     */
    public static int getAppVersionCode(Context context){
        PackageManager packageManager = context.getPackageManager();
        // Falls back to 0 when the package lookup fails.
        int versionCode = 0;
        try {
            versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 判断是否是小米
     * @return  true小米
     */
    public static boolean isMiui(){
        // The comparison ignores case, so any capitalization of the manufacturer name matches.
        return Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
    }
}
