/*
 * Reads and sets the MAC address of indexed Wi-Fi interfaces by sending JSON requests to the
 * shared "net" service. getWifi keeps one cached instance per index from 0 to 9, and each accessor
 * sends that index with its command name. Errors are logged and returned as null or false rather
 * than thrown.
 */
package android.lamy.net.wifi;

import android.lamy.baseservice.BaseService;
import android.lamy.baseservice.exception.LamyException;
import android.lamy.utils.LamyLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Wifi {
	
	private static final String sSrvName = "net";	
	private static BaseService mService = BaseService.getService();
	private static final String TAG = "LamyWifi";
		
	private static HashMap<Integer, Wifi> mContainer = new HashMap<Integer, Wifi>();
	
	/* private member */
	private int mId = 0;
		
	private Wifi(int id){
		mId = id;
	}
	
	/* get an instance */
	public static Wifi getWifi(int index){
		// An index of 10 or -1 logs an error and returns null, so callers must check for null.
		if (index < 0 || index >= 10){
			LamyLog.e(TAG, "invalid light id: " + index);
			return null;
		}
		
		synchronized (mContainer) {
			if (!mContainer.containsKey(index))
				mContainer.put(index, new Wifi(index));
			
			return mContainer.get(index);
		}	
	}
		
	/* get mac address */
	public String getMacAddress(){
		try{
			JSONObject json = new JSONObject();
			json.put("index", mId);
			// A reply without a "macAddr" string throws JSONException, which ends in the null
			// return below.
			json = mService.request(sSrvName, "getWifiMacAddress", json);
			return json.getString("macAddr");
		}catch(JSONException e1){
			e1.printStackTrace();
    	}catch(LamyException e2){
    		e2.printStackTrace();
    	}
		LamyLog.e(TAG,"get wifi mac address failed");
		return null;
	}
	
	/* set mac address */
	public boolean setMacAddress(String macAddr){
		try{
			JSONObject json = new JSONObject();
			json.put("index", mId);
			json.put("macAddr", macAddr);
			mService.request(sSrvName, "setWifiMacAddress", json);
			// Success means only that nothing threw; the reply is not inspected.
			return true;
		}catch(JSONException e1){
			e1.printStackTrace();
    	}catch(LamyException e2){
    		e2.printStackTrace();
    	}
		LamyLog.e(TAG, "set wifi mac address to " + macAddr + " failed" );
		return false;
	}
	
	/* just test */
	public static void main(String[] args){
		Wifi wifi = Wifi.getWifi(0);
		if (wifi == null)
			return;
		
		System.out.println("test pass");
	}
}
