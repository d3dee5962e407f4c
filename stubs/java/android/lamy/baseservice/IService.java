// Stands in for the DH board SDK's android.lamy.baseservice.IService: the NFC data callback that
// NativeNfcService calls.
package android.lamy.baseservice;

public interface IService {
    interface OnNfcDataListener {
        void onData(int devNo, int type, int sectorNo, byte[] data);
    }
}
