package com.renvivex.sdk;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.renvivex.sdk.interfaces.OnSdkConnected;
import com.renvivex.sdk.internal.model.ISDKService;
import com.renvivex.sdk.internal.model.IWatchDogService;
import com.renvivex.sdk.internal.model.LibMcuCallback;
import com.renvivex.sdk.internal.model.ResponseCallback;
import com.renvivex.sdk.internal.model.SDKEventType;
import com.renvivex.sdk.internal.model.SDKParsable;
import com.renvivex.sdk.internal.model.SDKRequest;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.internal.response.common.RespVoidResult;
import com.renvivex.sdk.internal.utils.Constants;
import com.renvivex.sdk.touch.SDKTouch;
import com.renvivex.sdk.util.ParseUtil;
import com.renvivex.sdk.util.RLog;
import com.renvivex.sdk.util.pool.SDKPoolObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class represent SDK connection manager, Open SDK connection must be
 * established before other functions working, make sure {@link #connect(Context)} and
 * {@link #disconnect() } in pair use, otherwise SDK service won't aborted.
 */
public class OpenSDK {
    private static final String TAG = "OpenSDK";
    
    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static OpenSDK sInstance;
    
    private ISDKService mSDKService;
    private IWatchDogService mWatchDogService;
    private Context mContext;
    private String mToken;
    /**
     * Reused SDKRequest objects; only popRequest and pushRequest touch this list, and both are
     * synchronized.
     */
    private LinkedList<SDKRequest> mRequestPool = new LinkedList<SDKRequest>();
    /**
     * One callback per event class; registering the same class again replaces the earlier
     * callback. Read back to register again after the binder dies.
     */
    private Map<Class<?>, LibMcuCallback> mEventCallbackMaps = new HashMap<Class<?>, LibMcuCallback>();
    /**
     * Callbacks waiting for a connection; drained on ACTION_CONNECTED so each one fires only once.
     */
    private ConcurrentLinkedQueue<OnSdkConnected> mOnSdkConnected = new ConcurrentLinkedQueue<OnSdkConnected>();

    /**
     * Set by binderDied and cleared after registerCallbacksAgain, so a first connect never
     * registers twice.
     */
    private boolean mIsRegisterAgainNecessary = false;
    
    private static final int ACTION_RECONNECT = 1001;
    private static final int ACTION_CONNECTED = 1002;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ACTION_RECONNECT:
                    RLog.w(TAG, "SDKService reconnecting...");
                    // On failure, asks the service to start and tries again 1000 ms later,
                    // repeating until binding succeeds.
                    if (!innerConnect()) {
                        RLog.e(TAG, "SDKService connecting fail!");
                        startSDKService();
                        mHandler.sendEmptyMessageDelayed(ACTION_RECONNECT, 1000);
                    }
                    break;
                case ACTION_CONNECTED:
                    // Drops any pending retry so the reconnect loop stops once bound.
                    mHandler.removeMessages(ACTION_RECONNECT);
                    RLog.i(TAG, "SDKService connected!");
                    if (mIsRegisterAgainNecessary) {
                        //Event callback could keep register automatically, when SDKService reconnected.
                        registerCallbacksAgain();
                        mIsRegisterAgainNecessary = false;
                    }
                    // poll removes each callback before calling it, so callbacks added later wait
                    // for the next connection.
                    for(OnSdkConnected connected; (connected = mOnSdkConnected.poll()) != null;) {
                        connected.onSdkConnected();
                    }

                    break;
            }
        }
    };

    /**
     * Internal death recipient, when SDKService disconnected, it will process <br> 
     * all event observer and instance. Then create a message to reconnecting.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            RLog.e(TAG, "SDKService connection interrupt!");
            // Order matters: old state is cleared first, then the flag is set, then a reconnect is
            // posted.
            processWhenDisconnected();
            mIsRegisterAgainNecessary = true;
            mHandler.sendEmptyMessage(ACTION_RECONNECT);
        };
    };

    /**
     * SDK connection manager to ensure connect correctly.
     */
    private OpenSDK() {
    }

    /**
     * Get OpenSDK, all method <strong>SHOULD</strong> be invoked between {@link #connect(Context)} and <br>
     * {@link #disconnect()} methods, you can connect or disconnect to OpenSDK service(AIDL).
     * 
     * @return static and single instance
     */
    public static OpenSDK getInstance() {
        if (sInstance == null) {
            sInstance = new OpenSDK();
        }
        return sInstance;
    }

    /**
     * This methods try to connect SDKService, if connecting failed <br>
     * it will keep retrying.
     * 
     * @param context
     * app context
     */
    public void connect(Context context) {
        this.connect(context, null);
    }

    /**
     * This methods try to connect SDKService, if connecting failed <br>
     * it will keep retrying.
     * 
     * @param context
     * app context
     * 
     * @param connectedCallback
     * sdk connected callback
     * 
     */
    public void connect(Context context, final OnSdkConnected connectedCallback) {

    	// Keeps the application context, not the caller's. context must not be null.
    	mContext = context.getApplicationContext();

        // With the service package missing, the callback runs at once and no connection is
        // attempted.
        if (isSDKServiceNotExist()) {
            if (connectedCallback != null) {
                connectedCallback.onSdkConnected();
            }
            return;
        }
        // Queued before connecting, so it runs from the ACTION_CONNECTED message rather than
        // directly here.
        addSDKConnectedCallback(connectedCallback);
        if (!innerConnect()) {
            mHandler.sendEmptyMessage(ACTION_RECONNECT);
        }

    }

    /**
     * Disconnect to SDKService, no matter mean disconnect successfully.
     */
    public void disconnect() {
        if (isSDKServiceNotExist()) {
            return;
        }
        // Removes all pending messages, including retries and a pending ACTION_CONNECTED; queued
        // connected callbacks stay in the queue.
        mHandler.removeCallbacksAndMessages(null);
        processWhenDisconnected();
    }

    /**
     * This method will check the status of OpenSDK service connection.
     * 
     * @return connection state
     */
    public boolean isConnected() {
        // True only while a service binder is held; processWhenDisconnected sets it back to null.
        return mSDKService != null;
    }
    
    /**
     * Add a sdk connected callback, the implement of {@link OnSdkConnected} only be invoked when SDKService connected<br>
     * or service not found because of no SDKService exists. Implement will be executed on UI(Main) thread
     * 
     * @param connectedCallback sdk connected callback
     */
    public void addSDKConnectedCallback(OnSdkConnected connectedCallback) {
        
        if (connectedCallback == null) {
            return;
        }
        
        // Runs at once on the caller's thread when the service is missing or already bound;
        // otherwise it is queued, once per object.
        if (isSDKServiceNotExist() || isConnected()) {
            connectedCallback.onSdkConnected();
        } else {
            if (!mOnSdkConnected.contains(connectedCallback)) {
                mOnSdkConnected.add(connectedCallback);
            }
        }
    }

    /**
     * Make sure that SDKService is asked to start.
     */
    private void startSDKService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(SDK_SERVICE_PACKAGE_NAME, Constants.MCUSERVICE_SERVICE));
        mContext.startService(intent);
    }

    /**
     * Start to connect SDKService and the watchdog service.
     *
     * @return whether the SDKService binder was found and bound
     */
    private boolean innerConnect() {
        
        // reconnect the touch SDK
        SDKTouch.getInstance().reConnect();
        
        // Both lookups return null while the named service is not registered; only the opensdk
        // binder is required.
        IBinder binder = ServiceManager.getService(Constants.SDK_SERVICE);
        IBinder watchDogBinder = ServiceManager.getService(Constants.WATCH_DOG_SERVICE);
        if (binder != null) {
            try {
                bindSDK(binder);
                bindWatchDog(watchDogBinder);
                return true;
            } catch (RemoteException e) {
                Log.e(TAG, "REMOTE_EXCEPTION", e);
                return false;
            }
        }
        return false;
    }

    /**
     * When SDKService disconnected, it will unregister all callback observer, <br>
     * In order to keep callback and listener. It will register again with stored {@link #mEventCallbackMaps} 
     */
    private void registerCallbacksAgain() {
        
        // registerCallback puts a value back under an existing key, which changes no structure, so
        // iterating the key set stays valid.
        for(Class<?> eventClass : mEventCallbackMaps.keySet()) {
            registerCallback(eventClass, mEventCallbackMaps.get(eventClass));
        }
    }

    /**
     * Methods must not be invoked manually (except cascade call by {@link #innerConnect()}).
     *
     * @param binder SDKService binder
     * @throws RemoteException extends {@link android.os.DeadObjectException}
     */
    private void bindSDK(IBinder binder) throws RemoteException {
        // Linked first so that a later death triggers reconnecting; this throws RemoteException if
        // the binder is already dead.
        binder.linkToDeath(mDeathRecipient, 0);
        mSDKService = ISDKService.Stub.asInterface(binder);
        String packageName = mContext.getPackageName();
        // The token is fetched before ACTION_CONNECTED is posted, and every later call passes it.
        mToken = mSDKService.getToken(packageName, null);
        Log.i(TAG, "SDK connected. Package name: " + packageName);
        //Before SDK connected successfully, the mToken is still null.
        mHandler.sendEmptyMessage(ACTION_CONNECTED);
    }
    
    /**
     * Methods must not be invoked manually (except cascade call by {@link #innerConnect()}).
     *
     * @param binder WatchDog binder
     * @throws RemoteException extends {@link android.os.DeadObjectException}
     */
    private void bindWatchDog(IBinder binder) throws RemoteException {
        mWatchDogService = IWatchDogService.Stub.asInterface(binder);
        // A null watchdog binder gives a null interface, so the watchdog step is skipped when it
        // is not registered.
        if (mWatchDogService != null) {
            mWatchDogService.bindWatchDog(new Binder(), mContext.getPackageName());
        }
    }
    
    /**
     * Clean all referred and reference when SDKService disconnected, include member <br>
     * variables and events observers.
     */
    private void processWhenDisconnected() {
        if (mSDKService != null) {
            // Unlinked so a deliberate disconnect does not post a reconnect.
            mSDKService.asBinder().unlinkToDeath(mDeathRecipient, 0);
            mSDKService = null;
        }
        if (mWatchDogService != null) {
            try {
				mWatchDogService.unbindWatchDog(mContext.getPackageName());
			} catch (RemoteException e) {
				RLog.e(TAG, e);
			}
        }
    }

    /**
     * For invoking {@link ISDKService#sendMessage(String, String)}.
     * 
     * @param request request object
     * @return response result
     */
    SDKResponse sendCommand(SDKParsable request) {
        SDKResponse response = null;
        // A null context means connect was never called; the exception is only logged and null is
        // returned.
        if (mContext == null) {
            Log.e(TAG, Log.getStackTraceString(new SDKNotConnectedException()));
        } else if (isSDKServiceNotExist()) {
            /**
             * If this service is not installed, no response here.
             */
        } else {
            // Read once: binderDied may null the field on a binder thread during the call.
            ISDKService service = mSDKService;
            if (service != null) {

                try {
                    SDKRequest envelope = popRequest();
                    envelope.setRequestName(ParseUtil.getClassName(request));
                    envelope.setParamsJson(ParseUtil.encodeJSON(request));
                    String envelopeJson = ParseUtil.encodeJSON(envelope);

                    // Returned to the pool once encoded, because only the string envelopeJson is sent.
                    pushRequest(envelope);
                    // response stays null if the remote call throws or the service package is
                    // missing.
                    response = ParseUtil.decodeJSON(service.sendMessage(mToken, envelopeJson), SDKResponse.class);
                } catch (RemoteException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            } else {
                Log.e(TAG, "SDKService not found! \n[" + mContext.getPackageName() + "]");
                Log.e(TAG, "[sendCommand] " + request.getClass().getSimpleName());
                response = new SDKResponse(SDKResponse.Status.SERVICE_NOT_FOUND);
            }
        }
        // The request is recycled on every path, so callers must not use it after this call.
        if (request instanceof SDKPoolObject) {
            ((SDKPoolObject) request).recycle();
        }
        return response;
    }

    /**
     * For invoking {@link ISDKService#postMessage(String, String, LibMcuCallback)}.
     * 
     * @param request request object
     * @param callback if method run successfully, it will invoke on call
     * @return <strong>FALSE</strong> means either SDKService was not found or
     *         {@link RemoteException} caused.
     */
    boolean postCommand(SDKParsable request, final ResponseCallback callback) {
        // Also true when the service is missing; in that case the callback gets an empty void
        // result.
        boolean isOk = true;
        ISDKService service = mSDKService;
        if (isSDKServiceNotExist()) {
            if (callback != null) {
                callback.onCall(new SDKResponse(new RespVoidResult()));
            }
        } else if (service != null) {
            try {
                SDKRequest envelope = popRequest();
                envelope.setRequestName(ParseUtil.getClassName(request));
                envelope.setParamsJson(ParseUtil.encodeJSON(request));
                service.postMessage(mToken, ParseUtil.encodeJSON(envelope), new LibMcuCallback.Stub() {

                    @Override
                    public void onCall(String responseJson) throws RemoteException {
                        if (callback != null) {
                            callback.onCall(ParseUtil.decodeJSON(responseJson, SDKResponse.class));
                        }
                    }
                });

                // If postMessage throws, envelope is not pushed back; popRequest just creates a new one
                // later.
                pushRequest(envelope);
            } catch (RemoteException e) {
                Log.e(TAG, e.getMessage(), e);
                isOk = false;
            }
        } else {
            Log.e(TAG, "SDKService not found! \n[" + mContext.getPackageName() + "]");
            Log.e(TAG, "[postCommand] " + request.getClass().getSimpleName());
            isOk = false;
            if (callback != null) {
                callback.onCall(new SDKResponse(SDKResponse.Status.SERVICE_NOT_FOUND));
            }
        }
        if (request instanceof SDKPoolObject) {
            ((SDKPoolObject) request).recycle();
        }
        return isOk;
    }

    /**
     * For invoking {@link ISDKService#registerCallback(String, String, LibMcuCallback)}.
     *
     * @param eventType event type class
     * @param callback SDK callback service
     */
    void registerCallback(Class<?> eventType, LibMcuCallback callback) {
        if (isSDKServiceNotExist()) {
            /*
             * If this service is not installed, no response here.
             */
            return;
        }
        if (callback == null) {
            return;
        }
        // Stored even while unbound, so the callback can be registered again after a reconnect.
        mEventCallbackMaps.put(eventType, callback);
        
        ISDKService service = mSDKService;
        if (service != null) {

            try {
                SDKEventType event = new SDKEventType();
                event.setEventType(eventType.getName());

                service.registerCallback(mToken, ParseUtil.encodeJSON(event), callback);
            } catch (RemoteException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else {
            Log.e(TAG, "SDKService not found! \n[" + mContext.getPackageName() + "]");
            Log.e(TAG, "[register] " + eventType.getSimpleName());
        }
    }

    /**
     * For invoking {@link ISDKService#unregisterCallback(String, String, LibMcuCallback)} .
     *
     * @param eventType event type class
     * @param callback SDK callback service
     */
    void unregisterCallback(Class<?> eventType, LibMcuCallback callback) {

        if (isSDKServiceNotExist()) {
            return;
        }

        if (callback == null) {
            return;
        }
        
        // Removed from the map whether or not the remote call succeeds.
        mEventCallbackMaps.remove(eventType);

        ISDKService service = mSDKService;
        if (service != null) {
            try {
                SDKEventType event = new SDKEventType();
                event.setEventType(eventType.getName());
                service.unregisterCallback(mToken, ParseUtil.encodeJSON(event), callback);
            } catch (RemoteException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else {
            Log.e(TAG, "SDKService not found! \n[" + mContext.getPackageName() + "]");
            Log.e(TAG, "[unregister] " + eventType.getSimpleName());
        }

    }

    public class SDKNotConnectedException extends RuntimeException {

        SDKNotConnectedException() {
            super("Make sure OpenSDKService has been connected!!!");
        }
    }

    private boolean isSDKServiceNotExist() {
        try {
            // GET_UNINSTALLED_PACKAGES also matches a package uninstalled but with its data kept.
            // mContext must be set first.
            mContext.getPackageManager().getApplicationInfo(SDK_SERVICE_PACKAGE_NAME, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        return false;
    }

    /**
     * Pop one request from connection pool, the returned reuqest object is empty.
     * 
     * @return request object
     */
    private synchronized SDKRequest popRequest() {
        if (!mRequestPool.isEmpty()) {
            // Reuses the oldest pooled request; the caller sets name and params, so stale fields
            // are overwritten.
            return mRequestPool.removeFirst();
        }
        return new SDKRequest();
    }

    /**
     * Push one request to connection pool for next use.
     * 
     * @param request request object
     */
    private synchronized void pushRequest(SDKRequest request) {
        mRequestPool.addLast(request);
    }

    private static final String SDK_SERVICE_PACKAGE_NAME = "com.renvivex.mcuservice";
}
