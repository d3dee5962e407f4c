/*
 * Delivers remote touch events to SDK callers, one callback per socket directory name.
 * `registerCallBack` looks up the touch service by name, registers a Binder callback with it, and
 * remembers the caller's callback in a map. Each incoming event has its coordinate string parsed
 * into points and is passed on as a `TouchData`. `reConnect` replays every remembered
 * registration, so the service sees them again after it has gone away and come back.
 */
package com.renvivex.sdk.touch;

import android.graphics.Point;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.renvivex.sdk.internal.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 获取远程触摸事件
 *
 */
public class SDKTouch {

    private static final String TAG = SDKTouch.class.getSimpleName();
    /**
     * Lazily created on the first `getInstance` call and kept for the life of the process.
     */
    private static SDKTouch sInstance;

    private ITouchSocketService mTouchSocketService;
    /**
     * Keyed by socket directory name; registering the same name again replaces the earlier
     * callback.
     */
    private Map<String, ISDKTouchCallback> mCallbacks = new HashMap<>();

    private SDKTouch() {
    }

    public static SDKTouch getInstance() {
        if (sInstance == null) {
            sInstance = new SDKTouch();
        }
        return sInstance;
    }

    /**
     * Looks the service up again on every call. When the lookup fails it returns false but keeps
     * any earlier proxy.
     */
    private boolean init() {
        IBinder serverBinder = ServiceManager.getService(Constants.SOCKET_TOUCH_SERVICE);
        if (serverBinder != null) {
            mTouchSocketService = ITouchSocketService.Stub.asInterface(serverBinder);
            return true;
        }
        return false;
    }

    public void reConnect() {
        Log.i(TAG, "reConnect: ");
        if (mCallbacks == null || mCallbacks.isEmpty()) {
            return;
        }
        // `registerCallBack` puts into this same map, but only under keys it already holds.
        // Replacing a value in a `HashMap` is not a structural change, so this loop does not throw
        // `ConcurrentModificationException`.
        for (String key : mCallbacks.keySet()) {
            registerCallBack(key, mCallbacks.get(key));
        }
    }

    public boolean registerCallBack(final String socketDirName, final ISDKTouchCallback callback) {
        Log.d(TAG, "registerCallBack: " + socketDirName);

        // Calling `init` here means each registration uses the binder currently published under
        // the service name.
        boolean result = init();
        if (mTouchSocketService != null) {
            try {
                // A new Binder stub is created for each registration; it adapts the raw (data,
                // count, action) call to the caller's `ISDKTouchCallback`.
                mTouchSocketService.registerCallBack(socketDirName, new ITouchSocketCallback.Stub() {
                    @Override
                    public void onGetTouchData(String data, int pointCount, int actionType) throws RemoteException {
                        TouchData touchData = new TouchData();
                        touchData.setTouchPointCount(pointCount);
                        touchData.setTouchActionType(actionType);
                        touchData.setTouchCoordinateX(getPointList(data));
                        callback.onGetTouchData(touchData);
                    }
                });
                // The callback is stored only after the remote call returns; a `RemoteException`
                // skips the put, so `reConnect` will not replay it.
                if (mCallbacks != null) {
                    mCallbacks.put(socketDirName, callback);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "registerCallBack: ", e);
            }
        }
        // True only when the lookup succeeded just now and a proxy exists; a remote failure that
        // was caught still returns true.
        return result && mTouchSocketService != null;
    }

    /**
     * 输入数据格式：两个坐标点之间使用","分割，x和y之间使用"-"连接，
     * 例如 30-46,40-60 表示第一个点为（30,46），第二个点为（40,60）
     */
    private List<Point> getPointList(String data) {
        String[] pointArray = data.split(",");
        List<Point> points = new ArrayList<>();
        for (String pointPair : pointArray) {
            // A pair without "-" makes `splits[1]` throw `ArrayIndexOutOfBoundsException`, and a
            // non-numeric part makes `parseInt` throw `NumberFormatException`.
            String[] splits = pointPair.split("-");
            int x = Integer.parseInt(splits[0]);
            int y = Integer.parseInt(splits[1]);
            points.add(new Point(x, y));
        }
        return points;
    }
}
