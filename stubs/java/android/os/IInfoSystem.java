// Stands in for the HK board's system interface of info_service: the members InfoSystemManager
// calls.
package android.os;

import java.util.List;

public interface IInfoSystem {
    int setLogo(int logoStatus) throws RemoteException;

    int getLogoStatus() throws RemoteException;

    void shutdown() throws RemoteException;

    void reboot() throws RemoteException;

    int execCommand(String cmd) throws RemoteException;

    String getMotherboardType() throws RemoteException;

    String getHardwareInfo() throws RemoteException;

    String getSystemVersion() throws RemoteException;

    String getDeviceType() throws RemoteException;

    String getSerialNumber() throws RemoteException;

    String getBuildDesc() throws RemoteException;

    int getAdbStatus() throws RemoteException;

    void openAdb() throws RemoteException;

    void closeAdb() throws RemoteException;

    String getUpgradeDirectory() throws RemoteException;

    String getTemperature() throws RemoteException;

    String getMcuVersion() throws RemoteException;

    boolean isExistMcu() throws RemoteException;

    String getSdPath() throws RemoteException;

    List<String> getUsbPath() throws RemoteException;

    String getVerificationCode() throws RemoteException;

    HighAndLowConfig getTemperatureProtect() throws RemoteException;

    int updateTemperatureProtect(HighAndLowConfig config) throws RemoteException;

    int replaceLogo(String path) throws RemoteException;

    int replaceConfigLvds(String path) throws RemoteException;

    int setSecAll(String path) throws RemoteException;

    boolean isShutDown() throws RemoteException;
}
