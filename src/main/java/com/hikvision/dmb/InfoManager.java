/*
 * Lazily wraps the binder of the system service registered as "info_service" in a process-wide
 * singleton. Each getter asks that service for one sub-interface (system, time, display, network,
 * util, SADP). A RemoteException is printed and turned into a null return, so callers must handle
 * null.
 */
package com.hikvision.dmb;

import android.os.IBinder;
import android.os.IInfoDisplay;
import android.os.IInfoNetwork;
import android.os.IInfoSadp;
import android.os.IInfoService;
import android.os.IInfoSystem;
import android.os.IInfoTime;
import android.os.IInfoUtil;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class InfoManager {
	private static final String TAG = "InfoManager";
	IInfoService mService = null;
	private InfoManager(IInfoService binder){
		mService = binder;
	}
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	static volatile InfoManager mInstance;
	public static InfoManager getInstance(){
		if(mInstance == null)
		{
			synchronized(InfoManager.class){
				if(mInstance == null)
				{
					// Runs at most once per process. Later calls return the cached wrapper without
					// looking the service up again.
					IBinder binder = ServiceManager.getService("info_service");
					mInstance = new InfoManager(
							IInfoService.Stub.asInterface(binder));
				}
			}
		}
		return mInstance;
	}
	public IInfoSystem getInfoSystem()
	{
		try {
			return mService.getInfoSystem();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	public IInfoTime getInfoTime()
	{
		try {
			return mService.getInfoTime();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public IInfoDisplay getInfoDisplay()
	{
		Log.d(TAG,"getInfoDisplay()");
		try {
			return mService.getInfoDisplay();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	public IInfoNetwork getInfoNetwork()
	{
		Log.d(TAG,"getInfoNetwork()");
		try {
			return mService.getInfoNetwork();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public IInfoUtil getInfoUtil()
	{
		Log.d(TAG,"getInfoUtil()");
		try	{
			return mService.getInfoUtil();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public IInfoSadp getInfoSadp()
	{
		Log.d(TAG,"getInfoSadp()");
		try
		{
			return mService.getInfoSadp();
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return null;
	}

}
