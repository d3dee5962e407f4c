/*
 * Reads and sets the MAC address of indexed wired network interfaces through JSON requests to the
 * shared "net" service, following the Wi-Fi wrapper but with its own command names. getWired
 * caches one instance per index from 0 to 9, and each accessor sends that index. Errors are logged
 * and returned as null or false rather than thrown.
 */
package android.lamy.net.wired;

import android.lamy.baseservice.BaseService;
import android.lamy.baseservice.exception.LamyException;
import android.lamy.utils.LamyLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Wired {
	private static final String sSrvName = "net";	
	private static BaseService mService = BaseService.getService();
	private static final String TAG = "LamyWired";
		
	private static HashMap<Integer, Wired> mWiredContainer = new HashMap<Integer, Wired>();
	
	/* private member */
	private int mId = 0;
		
	private Wired(int id){
		mId = id;
	}
	
	/* get an instance */
	public static Wired getWired(int index){
		if (index < 0 || index >= 10){
			LamyLog.e(TAG, "invalid light id: " + index);
			return null;
		}
		
		// Locking the map makes the check-then-put atomic, so concurrent callers with the same
		// index get one shared instance.
		synchronized (mWiredContainer) {
			if (!mWiredContainer.containsKey(index))
				mWiredContainer.put(index, new Wired(index));
			
			return mWiredContainer.get(index);
		}	
	}
		
	/* get mac address */
	public String getMacAddress(){
		try{
			JSONObject json = new JSONObject();
			json.put("index", mId);
			// The reply replaces the request; a missing "macAddr" key throws JSONException and
			// yields null.
			json = mService.request(sSrvName, "getWiredMacAddress", json);
			return json.getString("macAddr");
		}catch(JSONException e1){
			e1.printStackTrace();
    	}catch(LamyException e2){
    		e2.printStackTrace();
    	}
		LamyLog.e(TAG,"get wired mac address failed");
		return null;
	}
	
	/* set mac address */
	public boolean setMacAddress(String macAddr){
		try{
			JSONObject json = new JSONObject();
			json.put("index", mId);
			json.put("macAddr", macAddr);
			mService.request(sSrvName, "setWiredMacAddress", json);
			// The reply is ignored; true only means no exception occurred.
			return true;
		}catch(JSONException e1){
			e1.printStackTrace();
    	}catch(LamyException e2){
    		e2.printStackTrace();
    	}
		LamyLog.e(TAG, "set wired mac address to " + macAddr + " failed" );
		return false;
	}
	
	/* just test */
	public static void main(String[] args){
		Wired wired = Wired.getWired(0);
		if (wired == null)
			return;
		
		System.out.println("test pass");
	}
}
