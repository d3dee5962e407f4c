// Stands in for the HK board's "info_service" binder interface: the six getters InfoManager calls.
// Only an in-process service is served (asInterface gives the local object or null).
package android.os;

public interface IInfoService extends IInterface {
    IInfoSystem getInfoSystem() throws RemoteException;

    IInfoTime getInfoTime() throws RemoteException;

    IInfoDisplay getInfoDisplay() throws RemoteException;

    IInfoNetwork getInfoNetwork() throws RemoteException;

    IInfoUtil getInfoUtil() throws RemoteException;

    IInfoSadp getInfoSadp() throws RemoteException;

    abstract class Stub extends Binder implements IInfoService {
        private static final String DESCRIPTOR = "android.os.IInfoService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInfoService asInterface(IBinder obj) {
            return obj == null ? null : (IInfoService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
