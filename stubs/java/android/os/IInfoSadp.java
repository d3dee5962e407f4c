// Stands in for the HK board's SADP (activation) interface of info_service: the members
// InfoSadpManager calls.
package android.os;

public interface IInfoSadp {
    int startSadp(String password) throws RemoteException;

    void stopSadp() throws RemoteException;

    int passwordVerifiers(String password) throws RemoteException;

    int modifyPassword(String password) throws RemoteException;

    boolean isOnline() throws RemoteException;

    boolean isActivate() throws RemoteException;

    boolean recovery() throws RemoteException;

    String getPassword() throws RemoteException;
}
