// Stands in for the HK board's utility interface of info_service: the members InfoUtilManager
// calls.
package android.os;

public interface IInfoUtil {
    int addProtection(PackageInfo info) throws RemoteException;

    void enableProtection(String pkgName, boolean isProtect) throws RemoteException;

    void startUp(String className, String pkgName) throws RemoteException;

    void closeDown(String pkgName) throws RemoteException;

    boolean isStartup() throws RemoteException;

    boolean isStartDMB() throws RemoteException;

    boolean setStartDMBFlag() throws RemoteException;

    boolean swingCard(SwingCardCallback callback) throws RemoteException;

    boolean unregisterSwingCard(SwingCardCallback callback) throws RemoteException;
}
