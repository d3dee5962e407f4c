// Stands in for the DH board's native NFC service (android.lamy.baseservice.NativeNfcService)
// behind its two card readers, numbered 0 and 1. The host puts a card on a reader with putCard;
// while that reader is resetting (polling) cards, its listener gets the card's id as data (type
// and sector 0). Blocks read back what was written to them on the card now on the reader, zeros
// otherwise.
package android.lamy.baseservice;

import android.lamy.baseservice.exception.LamyException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NativeNfcService {
    private static NativeNfcService sService;
    private final Set<Integer> mResetting = new HashSet<>();
    private final Map<Integer, IService.OnNfcDataListener> mListeners = new HashMap<>();
    private final Map<Integer, byte[]> mCards = new HashMap<>();
    private final Map<String, byte[]> mBlocks = new HashMap<>();

    public static synchronized NativeNfcService getService() {
        if (sService == null) {
            sService = new NativeNfcService();
        }
        return sService;
    }

    /** The host puts a card with this id on reader devNo. */
    public void putCard(int devNo, byte[] cardId) throws LamyException {
        IService.OnNfcDataListener listener;
        synchronized (this) {
            reader(devNo);
            mCards.put(devNo, cardId.clone());
            listener = mResetting.contains(devNo) ? mListeners.get(devNo) : null;
        }
        if (listener != null) {
            listener.onData(devNo, 0, 0, cardId.clone());
        }
    }

    public synchronized boolean startResetCard(int devNo) throws LamyException {
        mResetting.add(reader(devNo));
        return true;
    }

    public synchronized boolean stopResetCard(int devNo) throws LamyException {
        mResetting.remove(reader(devNo));
        return true;
    }

    public synchronized boolean auth(int devNo, int sectorNo, int keyAB, byte[] key) throws LamyException {
        return mCards.containsKey(reader(devNo));
    }

    public synchronized boolean readBlock(int devNo, int sectorNo, byte[] data) throws LamyException {
        byte[] card = mCards.get(reader(devNo));
        if (card == null) {
            return false;
        }
        byte[] block = mBlocks.get(blockKey(card, sectorNo));
        System.arraycopy(block == null ? new byte[16] : block, 0, data, 0, 16);
        return true;
    }

    public synchronized boolean writeBlock(int devNo, int sectorNo, byte[] data) throws LamyException {
        byte[] card = mCards.get(reader(devNo));
        if (card == null) {
            return false;
        }
        mBlocks.put(blockKey(card, sectorNo), data.clone());
        return true;
    }

    public synchronized boolean setDataListener(int devNo, IService.OnNfcDataListener listener)
            throws LamyException {
        if (listener == null) {
            mListeners.remove(reader(devNo));
        } else {
            mListeners.put(reader(devNo), listener);
        }
        return true;
    }

    private static int reader(int devNo) throws LamyException {
        if (devNo != 0 && devNo != 1) {
            throw new LamyException("no nfc reader " + devNo);
        }
        return devNo;
    }

    private static String blockKey(byte[] card, int sectorNo) {
        return Arrays.toString(card) + "/" + sectorNo;
    }
}
