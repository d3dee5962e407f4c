package android.lamy.nfc;

import android.lamy.baseservice.IService;
import android.lamy.baseservice.NativeNfcService;
import android.lamy.baseservice.exception.LamyException;
import android.lamy.utils.LamyLog;

import java.util.Arrays;
import java.util.HashMap;

/**
 * One cached Nfc per device number, with no range check. The object registers itself with the
 * native service and forwards callbacks to the user's listener.
 */
public class Nfc implements IService.OnNfcDataListener {
	private static final String TAG = "LamyNfc";
	private static HashMap<Integer, Nfc> mContainer = new HashMap<Integer, Nfc>();
	private int mDevNo = 0;
	
	private NativeNfcService mService = null;
	private OnNfcDataListener mDataListener = null;
	
	/*
	 * Callback interface
	 */
	public interface OnNfcDataListener {
		/*
		 * The callback function to handle the data received from RF
		 * @param type The operation type
		 * @param sectorNo sector number of the operation
		 * @param data data from RF
		 */
		void onData(int type, int sectorNo, byte[] data);
	}
	
	private Nfc(int devNo) {
		mDevNo = devNo;
		// Every instance holds the service returned by NativeNfcService.getService().
		mService = NativeNfcService.getService();
	}
	
	/*
	 * get an instance
	 */
	public static Nfc getNfc(int devNo) {
		// Check-then-put runs under the lock, so each device number maps to a single instance.
		synchronized (mContainer) {
			if (!mContainer.containsKey(devNo)) {
				mContainer.put(devNo, new Nfc(devNo));
			}
			
			return mContainer.get(devNo);
		}
	}
	
	/*
	 * start to reset card
	 */
	public boolean startResetCard() {
		try {
			return mService.startResetCard(mDevNo);
		} catch (LamyException e) {
			e.printStackTrace();
			LamyLog.e(TAG, String.format("start reset card(%d) failed", mDevNo));
		}
		return false;
	}
	
	/*
	 * stop to reset card
	 */
	public boolean stopResetCard() {
		try {
			return mService.stopResetCard(mDevNo);
		} catch (LamyException e) {
			e.printStackTrace();
			LamyLog.e(TAG, String.format("stop reset card(%d) failed", mDevNo));
		}
		return false;
	}
	
	/*
	 * auth the block before access it
	 * @param sectorNo the sector number to auth
	 * @param keyAB selects the key type
	 * @param key the key
	 */
	public boolean auth(int sectorNo, int keyAB, byte[] key) {
		try {
			return mService.auth(mDevNo, sectorNo, keyAB, key);
		} catch (LamyException e) {
			e.printStackTrace();
			LamyLog.e(TAG, String.format("auth sector(%d) failed", sectorNo));
		}
		return false;
	}
	
	/*
	 * read one block of data
	 * @param sectorNo the block address
	 * @param data buffer for the data, exactly 16 bytes
	 */
	public boolean read(int sectorNo, byte[] data) {
		// Only exactly 16 bytes is accepted, and other lengths return false without reaching the
		// service. A null buffer throws NullPointerException here.
		if (data.length != 16) {
			LamyLog.e(TAG, "read block must be 16 bytes each time");
			return false;
		}
		
		try {
			return mService.readBlock(mDevNo, sectorNo, data);
		} catch (LamyException e) {
			e.printStackTrace();
			LamyLog.e(TAG, String.format("read block(%d) failed", sectorNo));
		}
		return false;
	}
	
	/*
	 * write one block to card
	 */
	public boolean write(int sectorNo, byte[] data) {
		// The same 16-byte rule as read applies to writes.
		if (data.length != 16) {
			LamyLog.e(TAG, "write block must be 16 bytes each time");
			return false;
		}
		
		try {
			return mService.writeBlock(mDevNo, sectorNo, data);
		} catch (LamyException e) {
			e.printStackTrace();
			LamyLog.e(TAG, String.format("write block(%d) with data %s failed", sectorNo, Arrays.toString(data)));
		}
		return false;
	}
	
	/*
	 * set the listener for data from card
	 */
	public synchronized boolean setDataListener(OnNfcDataListener listener) {
		// The listener is stored before registration, so it stays set even if the service call
		// fails.
		mDataListener = listener;
		
		try {
			// Null unregisters with the service. Otherwise this object is registered, not the
			// caller's listener.
			if (mDataListener == null) {
				return mService.setDataListener(mDevNo, null);
			} else {
				return mService.setDataListener(mDevNo, this);
			}
		} catch (LamyException e) {
			e.printStackTrace();
			LamyLog.e(TAG, String.format("set data listener with card(%d) failed", mDevNo));
		}
		return false;
	}

	@Override
	public final void onData(int devNo, int type, int sectorNo, byte[] data) {
		// Events carrying a different device number are dropped.
		if (devNo != mDevNo)
			return;

		// Data arriving with no listener set is logged and discarded. The listener is read once, so
		// a concurrent setDataListener(null) cannot clear it between the check and the call.
		OnNfcDataListener listener = mDataListener;
		if (listener != null)
			listener.onData(type, sectorNo, data);
		else 
			LamyLog.w(TAG, "no data listener, skip callback data!");
	}
	
}
