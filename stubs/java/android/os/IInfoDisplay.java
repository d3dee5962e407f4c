// Stands in for the HK board's display interface of info_service: the members InfoDisplayManager
// calls.
package android.os;

public interface IInfoDisplay {
    int getInputSource() throws RemoteException;

    void setInputSource(int sourceEnum) throws RemoteException;

    int getBacklightValue() throws RemoteException;

    int setBacklightValue(int value) throws RemoteException;

    void disableBacklight() throws RemoteException;

    void enableBacklight() throws RemoteException;

    int getScreenType() throws RemoteException;

    int setScreenType(int type) throws RemoteException;

    int getScreenPolar() throws RemoteException;

    int setScreenPolar(int polar) throws RemoteException;

    int getScreenRotate() throws RemoteException;

    int setScreenRotate(int rotate) throws RemoteException;

    int updateAutoBackLight(AutoBackLightConfig autoBL) throws RemoteException;

    AutoBackLightConfig getAutoBackLight() throws RemoteException;

    int getLightSense() throws RemoteException;
}
