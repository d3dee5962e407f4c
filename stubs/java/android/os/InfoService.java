// Stands in for the HK board's "info_service" system service, which the host registers with the
// service manager. It keeps the time-switch plan and what else it is told, runs the swing-card
// callbacks when the host reads a card (readCard), and answers device facts from the Android it
// runs on; what this host has no source for (temperature, MCU, USB disks, light sensor) it
// answers as absent.
package android.os;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InfoService extends IInfoService.Stub
        implements IInfoSystem, IInfoTime, IInfoDisplay, IInfoNetwork, IInfoUtil, IInfoSadp {

    private static final int OK = 0;
    private static final int FAILED = -1;
    // ReturnCode.PASSWORD_VERIFIERS_ERROR
    private static final int PASSWORD_MISMATCH = 9;

    // time
    private long onTime = -1;
    private long offTime = -1;
    private boolean planEnabled = false;

    // display
    private int inputSource;
    private int backlightValue;
    private boolean backlightOn = true;
    private int screenType;
    private int screenPolar;
    private int screenRotate;
    private AutoBackLightConfig autoBackLight = new AutoBackLightConfig();

    // network
    private EthernetConfig savedConfig;

    // util
    private final Set<String> protections = new HashSet<>();
    private final Set<String> started = new HashSet<>();
    private boolean startDMB = false;
    private final List<SwingCardCallback> cardCallbacks = new ArrayList<>();

    // sadp
    private String password;
    private boolean online = false;

    // system
    private int logoStatus;
    private int adbStatus;
    private boolean shutDown = false;
    private HighAndLowConfig temperatureProtect = new HighAndLowConfig();
    /** The commands execCommand was given, in order. */
    public final List<String> commands = new ArrayList<>();

    /** The host reads a card: each registered callback gets the reader's info string. */
    public synchronized void readCard(String info) throws RemoteException {
        for (SwingCardCallback callback : new ArrayList<>(cardCallbacks)) {
            callback.getInfo(info);
        }
    }

    @Override
    public IInfoSystem getInfoSystem() {
        return this;
    }

    @Override
    public IInfoTime getInfoTime() {
        return this;
    }

    @Override
    public IInfoDisplay getInfoDisplay() {
        return this;
    }

    @Override
    public IInfoNetwork getInfoNetwork() {
        return this;
    }

    @Override
    public IInfoUtil getInfoUtil() {
        return this;
    }

    @Override
    public IInfoSadp getInfoSadp() {
        return this;
    }

    // ---- time ----

    @Override
    public int setTime(long time) {
        return SystemClock.setCurrentTimeMillis(time) ? OK : FAILED;
    }

    @Override
    public synchronized int setTimeSwitch(long onTime, long offTime) {
        this.onTime = onTime;
        this.offTime = offTime;
        planEnabled = true;
        return OK;
    }

    @Override
    public synchronized boolean clearPlan() {
        onTime = -1;
        offTime = -1;
        planEnabled = false;
        return true;
    }

    @Override
    public synchronized long getSetOffTime() {
        return offTime;
    }

    @Override
    public synchronized long getSetOnTime() {
        return onTime;
    }

    @Override
    public long getRtcTime() {
        return System.currentTimeMillis();
    }

    @Override
    public synchronized TimeSwitchConfig getTimeSwitch() {
        return new TimeSwitchConfig(offTime, onTime, planEnabled);
    }

    // ---- display ----

    @Override
    public synchronized int getInputSource() {
        return inputSource;
    }

    @Override
    public synchronized void setInputSource(int sourceEnum) {
        inputSource = sourceEnum;
    }

    @Override
    public synchronized int getBacklightValue() {
        return backlightOn ? backlightValue : 0;
    }

    @Override
    public synchronized int setBacklightValue(int value) {
        backlightValue = value;
        return OK;
    }

    @Override
    public synchronized void disableBacklight() {
        backlightOn = false;
    }

    @Override
    public synchronized void enableBacklight() {
        backlightOn = true;
    }

    @Override
    public synchronized int getScreenType() {
        return screenType;
    }

    @Override
    public synchronized int setScreenType(int type) {
        screenType = type;
        return OK;
    }

    @Override
    public synchronized int getScreenPolar() {
        return screenPolar;
    }

    @Override
    public synchronized int setScreenPolar(int polar) {
        screenPolar = polar;
        return OK;
    }

    @Override
    public synchronized int getScreenRotate() {
        return screenRotate;
    }

    @Override
    public synchronized int setScreenRotate(int rotate) {
        screenRotate = rotate;
        return OK;
    }

    @Override
    public synchronized int updateAutoBackLight(AutoBackLightConfig autoBL) {
        autoBackLight = autoBL;
        return OK;
    }

    @Override
    public synchronized AutoBackLightConfig getAutoBackLight() {
        return autoBackLight;
    }

    @Override
    public int getLightSense() {
        return 0;
    }

    // ---- network ----

    @Override
    public synchronized EthernetConfig getSavedConfig() {
        return savedConfig;
    }

    @Override
    public synchronized int updateDevInfo(EthernetConfig config) {
        savedConfig = config;
        return OK;
    }

    /** The first IPv4 address of an interface that is up and not loopback, or null. */
    @Override
    public String getOptimalIp() throws RemoteException {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            throw new RemoteException(e.toString());
        }
        return null;
    }

    // ---- util ----

    @Override
    public synchronized int addProtection(PackageInfo info) {
        protections.add(info.pkName);
        return OK;
    }

    @Override
    public synchronized void enableProtection(String pkgName, boolean isProtect) {
        if (isProtect) {
            protections.add(pkgName);
        } else {
            protections.remove(pkgName);
        }
    }

    @Override
    public synchronized void startUp(String className, String pkgName) {
        started.add(pkgName);
    }

    @Override
    public synchronized void closeDown(String pkgName) {
        started.remove(pkgName);
    }

    @Override
    public synchronized boolean isStartup() {
        return !started.isEmpty();
    }

    @Override
    public synchronized boolean isStartDMB() {
        return startDMB;
    }

    @Override
    public synchronized boolean setStartDMBFlag() {
        startDMB = true;
        return true;
    }

    @Override
    public synchronized boolean swingCard(SwingCardCallback callback) {
        return callback != null && !cardCallbacks.contains(callback) && cardCallbacks.add(callback);
    }

    @Override
    public synchronized boolean unregisterSwingCard(SwingCardCallback callback) {
        return cardCallbacks.remove(callback);
    }

    // ---- sadp ----

    @Override
    public synchronized int startSadp(String password) {
        if (this.password == null) {
            this.password = password;
        }
        online = true;
        return OK;
    }

    @Override
    public synchronized void stopSadp() {
        online = false;
    }

    @Override
    public synchronized int passwordVerifiers(String password) {
        return this.password != null && this.password.equals(password) ? OK : PASSWORD_MISMATCH;
    }

    @Override
    public synchronized int modifyPassword(String password) {
        this.password = password;
        return OK;
    }

    @Override
    public synchronized boolean isOnline() {
        return online;
    }

    @Override
    public synchronized boolean isActivate() {
        return password != null;
    }

    @Override
    public synchronized boolean recovery() {
        password = null;
        online = false;
        return true;
    }

    @Override
    public synchronized String getPassword() {
        return password;
    }

    // ---- system ----

    @Override
    public synchronized int setLogo(int logoStatus) {
        this.logoStatus = logoStatus;
        return OK;
    }

    @Override
    public synchronized int getLogoStatus() {
        return logoStatus;
    }

    @Override
    public synchronized void shutdown() {
        shutDown = true;
    }

    @Override
    public synchronized void reboot() {
        // a reboot shuts down normally too
        shutDown = true;
    }

    @Override
    public synchronized int execCommand(String cmd) {
        commands.add(cmd);
        return OK;
    }

    @Override
    public String getMotherboardType() {
        return Build.BOARD;
    }

    @Override
    public String getHardwareInfo() {
        return Build.HARDWARE;
    }

    @Override
    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getDeviceType() {
        return Build.MODEL;
    }

    @Override
    public String getSerialNumber() {
        return Build.SERIAL;
    }

    @Override
    public String getBuildDesc() {
        return Build.DISPLAY;
    }

    @Override
    public synchronized int getAdbStatus() {
        return adbStatus;
    }

    @Override
    public synchronized void openAdb() {
        adbStatus = 1;
    }

    @Override
    public synchronized void closeAdb() {
        adbStatus = 0;
    }

    @Override
    public String getUpgradeDirectory() {
        return Environment.getDownloadCacheDirectory().getPath();
    }

    @Override
    public String getTemperature() {
        return null;
    }

    @Override
    public String getMcuVersion() {
        return null;
    }

    @Override
    public boolean isExistMcu() {
        return false;
    }

    @Override
    public String getSdPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    @Override
    public List<String> getUsbPath() {
        return new ArrayList<>();
    }

    @Override
    public String getVerificationCode() {
        return null;
    }

    @Override
    public synchronized HighAndLowConfig getTemperatureProtect() {
        return temperatureProtect;
    }

    @Override
    public synchronized int updateTemperatureProtect(HighAndLowConfig config) {
        temperatureProtect = config;
        return OK;
    }

    @Override
    public int replaceLogo(String path) {
        return new File(path).isFile() ? OK : FAILED;
    }

    @Override
    public int replaceConfigLvds(String path) {
        return new File(path).isFile() ? OK : FAILED;
    }

    @Override
    public int setSecAll(String path) {
        return new File(path).isFile() ? OK : FAILED;
    }

    @Override
    public synchronized boolean isShutDown() {
        return shutDown;
    }
}
