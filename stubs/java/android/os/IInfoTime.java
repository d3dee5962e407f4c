// Stands in for the HK board's time interface of info_service: the members InfoTimeManager calls.
package android.os;

public interface IInfoTime {
    int setTime(long time) throws RemoteException;

    int setTimeSwitch(long onTime, long offTime) throws RemoteException;

    boolean clearPlan() throws RemoteException;

    long getSetOffTime() throws RemoteException;

    long getSetOnTime() throws RemoteException;

    long getRtcTime() throws RemoteException;

    TimeSwitchConfig getTimeSwitch() throws RemoteException;
}
