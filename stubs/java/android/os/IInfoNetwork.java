// Stands in for the HK board's network interface of info_service: the members InfoNetworkManager
// calls.
package android.os;

public interface IInfoNetwork {
    EthernetConfig getSavedConfig() throws RemoteException;

    int updateDevInfo(EthernetConfig config) throws RemoteException;

    String getOptimalIp() throws RemoteException;
}
